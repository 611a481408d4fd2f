/*
 * Holds one in-app product as shown to the user and sent to the server. An instance is filled from
 * server JSON with upper-case keys, copied from another sku, or set field by field. It is written
 * out two ways: the static getJSONObject gives the full record with rewards, and the instance
 * getJSONObject gives a reduced form with URL-encoded display fields. dispAmount is derived as
 * currency symbol plus amount only in the JSON constructor; the setters never recompute it.
 */
package net.zalvovan.m.billing.raven.refer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPSku {
    /**
     * All string fields start empty, so a sku missing some keys returns "" rather than null.
     */
    private String amount = "";
    private String currencyCd = "";
    private String dispAmount = "";
    private String dispName = "";
    private String dispNote = "";
    private String currencySymbol = "";
    private String dsntRate = "";
    private String imgUrl = "";
    private String itemId = "";
    private String productId = "";
    private List<IAPSku.Reward> rewards = new ArrayList();
    /**
     * Defaults to a fixed value. The JSON constructor never reads SOURCE, so parsed skus keep this
     * default.
     */
    private String source = "zalvovan";

    public IAPSku() {
    }

    /**
     * Copies each field, but the rewards list is shared with src, not copied, so adding a reward
     * to one sku shows up in both.
     */
    public IAPSku(IAPSku src) {
        this.itemId = src.getItemId();
        this.productId = src.getProductId();
        this.amount = src.getAmount();
        this.currencyCd = src.getCurrencyCd();
        this.currencySymbol = src.getCurrencySymbol();
        this.dispAmount = src.getDispAmount();
        this.dispName = src.getDispName();
        this.dispNote = src.getDispNote();
        this.dsntRate = src.getDsntRate();
        this.imgUrl = src.getImgUrl();
        this.rewards = src.getRewards();
        this.source = src.getSource();
    }

    public IAPSku(JSONObject json) {
        // Each field is overwritten only when its key is present; absent keys keep the "" default.
        if (true == json.has("PRODUCT_NO")) {
            this.itemId = json.optString("PRODUCT_NO");
        }
        if (true == json.has("STORE_PRODUCT_NO")) {
            this.productId = json.optString("STORE_PRODUCT_NO");
        }
        if (true == json.has("PRODUCT_NAME")) {
            this.dispName = json.optString("PRODUCT_NAME");
        }
        if (true == json.has("PRODUCT_NOTE")) {
            this.dispNote = json.optString("PRODUCT_NOTE");
        }
        if (true == json.has("AMOUNT")) {
            this.amount = json.optString("AMOUNT");
        }
        if (true == json.has("CURRENCY_CD")) {
            this.currencyCd = json.optString("CURRENCY_CD");
        }
        if (true == json.has("CURRENCY_SYMBOL")) {
            this.currencySymbol = json.optString("CURRENCY_SYMBOL");
        }
        if (true == json.has("DISCOUNT_RATE")) {
            this.dsntRate = json.optString("DISCOUNT_RATE");
        }
        if (true == json.has("IMG_URL")) {
            this.imgUrl = json.optString("IMG_URL");
        }
        // optJSONArray gives null when the value is not an array, and getRewardData then adds
        // nothing.
        if (true == json.has("REWARD_ITEM")) {
            getRewardData(json.optJSONArray("REWARD_ITEM"));
        }
        // Computed last from the parsed symbol and amount, ignoring any DISP_AMOUNT key. For
        // example, "$" and "1.99" give "$1.99".
        this.dispAmount = (this.currencySymbol + this.amount);
    }

    /**
     * Writes DISP_AMOUNT and SOURCE, which the JSON constructor does not read back. A round trip
     * therefore recomputes dispAmount and resets source to its default. REWARD_ITEM is written
     * even when the list is empty.
     */
    public static JSONObject getJSONObject(IAPSku iapSku) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("PRODUCT_NO", iapSku.getItemId());
        json.put("STORE_PRODUCT_NO", iapSku.getProductId());
        json.put("AMOUNT", iapSku.getAmount());
        json.put("CURRENCY_CD", iapSku.getCurrencyCd());
        json.put("CURRENCY_SYMBOL", iapSku.getCurrencySymbol());
        json.put("DISP_AMOUNT", iapSku.getDispAmount());
        json.put("PRODUCT_NAME", iapSku.getDispName());
        json.put("PRODUCT_NOTE", iapSku.getDispNote());
        json.put("IMG_URL", iapSku.getImgUrl());
        json.put("DISCOUNT_RATE", iapSku.getDsntRate());
        json.put("SOURCE", iapSku.getSource());

        JSONArray rewards = new JSONArray();
        for (IAPSku.Reward reward : iapSku.getRewards()) {
            rewards.put(reward.getJSONObject());
        }
        json.put("REWARD_ITEM", rewards);

        return json;
    }

    /**
     * Appends to the existing list. An entry that is not an object is skipped alone, and missing
     * ITEMID or ITEMNAME become "".
     */
    private void getRewardData(JSONArray rewardArray) {
        if (rewardArray != null) {
            for (int i = 0; i < rewardArray.length(); i++) {
                try {
                    JSONObject rewardObject = rewardArray.getJSONObject(i);
                    IAPSku.Reward reward = new Reward(rewardObject.optString("ITEMID"), rewardObject.optString("ITEMNAME"));
                    this.rewards.add(reward);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getAmount() {
        return this.amount;
    }

    public String getCurrencyCd() {
        return this.currencyCd;
    }

    public String getCurrencySymbol() {
        return this.currencySymbol;
    }

    public String getDispAmount() {
        return this.dispAmount;
    }

    public String getDispName() {
        return this.dispName;
    }

    public String getDispNote() {
        return this.dispNote;
    }

    public String getDsntRate() {
        return this.dsntRate;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getItemId() {
        return this.itemId;
    }

    /**
     * The reduced form has six keys and leaves out name, note, store product id, image, discount
     * and rewards. The symbol and display amount are URL-encoded as UTF-8, so "$1.99" is written
     * as "%241.99".
     */
    public JSONObject getJSONObject() throws UnsupportedEncodingException, JSONException {
        JSONObject json = new JSONObject();

        json.put("PRODUCT_NO", this.itemId);
        json.put("CURRENCY_CD", this.currencyCd);
        json.put("CURRENCY_SYMBOL", URLEncoder.encode(this.currencySymbol, "UTF-8"));
        json.put("AMOUNT", this.amount);
        json.put("DISP_AMOUNT", URLEncoder.encode(this.dispAmount, "UTF-8"));
        json.put("SOURCE", this.source);

        return json;
    }

    public String getProductId() {
        return this.productId;
    }

    /**
     * Returns the live list, which a copy made by the copy constructor also shares.
     */
    public List<IAPSku.Reward> getRewards() {
        return this.rewards;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Changing the amount or the symbol does not update dispAmount; call setDispAmount as well.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDispAmount(String dispAmount) {
        this.dispAmount = dispAmount;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public void setDispNote(String dispNote) {
        this.dispNote = dispNote;
    }

    public void setDsntRate(String dsntRate) {
        this.dsntRate = dsntRate;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * An item id and name pair, written with the same ITEMID and ITEMNAME keys that getRewardData
     * reads.
     */
    public static class Reward {
        private String itemId;
        private String itemName;

        public Reward(String itemId, String itemName) {
            this.itemId = itemId;
            this.itemName = itemName;
        }

        public JSONObject getJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("ITEMID", itemId);
            json.put("ITEMNAME", itemName);
            return json;
        }
    }
}
