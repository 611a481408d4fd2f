/*
 * Stand-in game server, billing part: the billing proxy (regist, verify and the SKU list, under
 * PROXY, the value of the manifest's net.zalvovan.m.billing.raven.proxy.host) and the NMS log.
 * It keeps each game's products, the registered transactions and the logs in memory. Answers
 * carry resCode 0, or 1 for a missing field, 2 for an unknown product or store.
 */
package com.zalvovan.stub;

import com.zalvovan.stub.StubServer.Reply;
import com.zalvovan.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class BillingEndpoints {
    public static final String PROXY = "/billing";
    public static final List<String> STORES = Arrays.asList("NStore", "OllehMarket", "UPlusAppMarket");

    /** A transaction as regist made it; verified once verify accepted its purchase. */
    public static class Transaction {
        public long transactionId;
        public String gameCode;
        public String storeType;
        public String userKey;
        public String itemId;
        public String applicationId;
        public String productId;
        public boolean verified;
    }

    /** gameCode to its products (SKU list entries, keyed by PRODUCT_NO), with a KIND_TYPE each. */
    public final Map<String, Map<String, JSONObject>> products = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, JSONObject>>());
    public final Map<Long, Transaction> transactions = Collections.synchronizedMap(new LinkedHashMap<Long, Transaction>());
    /** Every NMS log received ({"I_LogId", "I_LogDetailId", ..., "I_LogDes":[...]}). */
    public final List<JSONObject> nmsLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final AtomicLong sequence = new AtomicLong();

    BillingEndpoints(StubServer server) throws Exception {
        Map<String, JSONObject> game = new LinkedHashMap<>();
        game.put("gold_100", product("gold_100", "100 Gold", "C", 1200, "gold", 100));
        game.put("gold_550", product("gold_550", "550 Gold", "C", 5900, "gold", 550));
        game.put("starter_pack", product("starter_pack", "Starter Pack", "P", 3300, "hero_ticket", 1));
        products.put("goldenagegb", game);

        server.route("POST", PROXY + "/v1/regist", this::regist);
        server.route("POST", PROXY + "/v1/verify", this::verify);
        server.route("POST", PROXY + "/v1/skulist", this::skuList);
        server.route("POST", "/nmslog", this::nmsLog);
    }

    private static JSONObject product(String code, String name, String kind, int amount, String rewardId, int count) throws Exception {
        return new JSONObject().put("PRODUCT_NO", code).put("PRODUCT_NAME", name).put("PRODUCT_NOTE", name + " for the game")
                .put("KIND_TYPE", kind).put("AMOUNT", String.valueOf(amount)).put("CURRENCY_CD", "KRW").put("CURRENCY_SYMBOL", "\u20a9")
                .put("DISCOUNT_RATE", "0").put("IMG_URL", StubServer.BASE + "/img/" + code + ".png")
                .put("REWARD_ITEM", StubServer.array(new JSONObject().put("ITEMID", rewardId).put("ITEMNAME", count + " " + rewardId)));
    }

    /** The store's own product number for a product. */
    static String storeProductNo(String storeType, String productNo) {
        return storeType.toLowerCase() + "." + productNo;
    }

    private static JSONObject answer(int resCode) throws Exception {
        return new JSONObject().put("resCode", resCode);
    }

    private static boolean missing(Request request, String... names) {
        for (String name : names) {
            String value = request.param(name);
            if (null == value || value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private Reply regist(Request request) throws Exception {
        if (missing(request, "storeType", "gameCode", "userKey", "itemId")) {
            return Reply.json(answer(1));
        }
        Map<String, JSONObject> game = products.get(request.param("gameCode"));
        if (!STORES.contains(request.param("storeType")) || null == game || !game.containsKey(request.param("itemId"))) {
            return Reply.json(answer(2));
        }
        Transaction transaction = new Transaction();
        // The first digit tells the flow: 6 deep link, 5 fraud page, 1 other.
        String prefix = "DL".equals(request.param("modeFlag")) ? "6" : "FR".equals(request.param("modeFlag")) ? "5" : "1";
        transaction.transactionId = Long.parseLong(prefix + String.format("%09d", sequence.incrementAndGet()));
        transaction.gameCode = request.param("gameCode");
        transaction.storeType = request.param("storeType");
        transaction.userKey = request.param("userKey");
        transaction.itemId = request.param("itemId");
        transaction.applicationId = transaction.gameCode + "." + transaction.storeType.toLowerCase();
        transaction.productId = storeProductNo(transaction.storeType, transaction.itemId);
        transactions.put(transaction.transactionId, transaction);
        return Reply.json(answer(0).put("transactionId", transaction.transactionId)
                .put("applicationId", transaction.applicationId).put("productId", transaction.productId));
    }

    /** Each purchase's result: 0 verified, 2 verified before, 3 not what was registered, 4 unknown. */
    private Reply verify(Request request) throws Exception {
        if (missing(request, "applicationId", "purchases")) {
            return Reply.json(answer(1));
        }
        JSONArray purchases = new JSONArray(request.param("purchases"));
        JSONArray results = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            Transaction transaction = transactions.get(purchase.optLong("transactionId"));
            int result;
            if (null == transaction) {
                result = 4;
            } else if (!transaction.productId.equals(purchase.optString("productId")) || !transaction.applicationId.equals(request.param("applicationId"))) {
                result = 3;
            } else {
                result = transaction.verified ? 2 : 0;
                transaction.verified = true;
            }
            results.put(new JSONObject().put("transactionId", String.valueOf(purchase.optLong("transactionId"))).put("result", result));
        }
        return Reply.json(answer(0).put("results", results));
    }

    private Reply skuList(Request request) throws Exception {
        if (missing(request, "storeType", "gameCode")) {
            return Reply.json(answer(1));
        }
        // The game's market (googleplay in res/xml/nmconfiguration.xml) lists them too, though no
        // store of the billing module buys there.
        if (!STORES.contains(request.param("storeType")) && !"googleplay".equals(request.param("storeType"))) {
            return Reply.json(answer(2));
        }
        String kindType = request.param("kindType");
        JSONArray skuList = new JSONArray();
        Map<String, JSONObject> game = products.get(request.param("gameCode"));
        for (JSONObject product : null == game ? Collections.<JSONObject>emptyList() : game.values()) {
            if (null == kindType || kindType.isEmpty() || kindType.equals(product.getString("KIND_TYPE"))) {
                skuList.put(new JSONObject(product.toString()).put("STORE_PRODUCT_NO", storeProductNo(request.param("storeType"), product.getString("PRODUCT_NO"))));
            }
        }
        return Reply.json(answer(0).put("skuList", skuList));
    }

    private Reply nmsLog(Request request) throws Exception {
        if (missing(request, "body")) {
            return Reply.json(answer(1));
        }
        nmsLogs.add(new JSONObject(request.param("body")));
        return Reply.json(answer(0).put("count", nmsLogs.size()));
    }
}
