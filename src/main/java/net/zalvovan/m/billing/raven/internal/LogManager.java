/*
 * Sends in-app purchase event logs to a remote log server, one JSON envelope per call. Each public
 * send method does nothing unless setUsed(true) was called. Otherwise it starts an AsyncTask whose
 * background work first builds a header with setBaseInData, using log id 500 and a detail id for
 * the event kind. It then builds one or more entries from device info plus result and purchase
 * fields (via setPurchaseData), puts them in an "I_LogDes" array and posts the JSON string to
 * getUrl() through Network. The host and the enable flag are static state shared by all calls, and
 * any exception is caught and printed so it never reaches the caller.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.DeviceInfo;
import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds IAP logs and sends them to the NMS log server.
 */
public class LogManager {
    /**
     * Tag passed to IAP.logIAP when getUrl reports the chosen host.
     */
    private static final String TAG = "LogManager";
    /**
     * Every envelope carries this value as I_LogId; the detail ids below tell the event kinds
     * apart within it.
     */
    private static final int NMS_LOG_ID = 500;
    private static final int NMS_DETAIL_ID__SKULIST = 20;		// 상품정보 조회 로그
    private static final int NMS_DETAIL_ID__CONSUME = 21;		// 구매 완료 로그
    private static final int NMS_DETAIL_ID__REMAIN = 22;		// 미지급건 조회 로그
    private static final int NMS_DETAIL_ID__PURCHASE = 23;		// 결제 진행 로그
    private static final int NMS_DETAIL_ID__FRAUD = 24;			// 이상결제징후 로그

    /**
     * Stays null until setUrl or the first getUrl. Once set, getUrl no longer checks the dev zone,
     * so only setUrl can change the host afterwards.
     */
    private static String NMSLOG_HOST = null;
    /**
     * Master switch, false by default; while false, every send method returns at once and starts
     * no task.
     */
    private static boolean isUsed = false;

    /**
     * Runs inside each task's doInBackground, so the dev-or-live host choice is made on the first
     * send, not when the class loads.
     */
    static String getUrl() {
        if(NMSLOG_HOST == null)
            NMSLOG_HOST = (Utility.isDevZone())? "http://dev-slog.example" : "http://slog.example";

        IAP.logIAP(TAG, "NMSLOG_HOST : " + NMSLOG_HOST);

        return NMSLOG_HOST;
    }

    /**
     * The anti-fraud entry is device info plus five transaction fields only; unlike the other logs
     * it has no result code and no purchase fields.
     */
    public static void sendAntiFraudLog(final Context context, final TransactionData transData) {
        if(isUsed) {

            // doInBackground runs off the calling thread, so the caller returns before the log is
            // built or sent, and nothing reports the outcome back since the result is always null.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        JSONObject jsonData = LogManager.setBaseInData(NMS_LOG_ID, NMS_DETAIL_ID__FRAUD);
                        JSONObject jsonAntifraud = DeviceManager.getDeviceInfo(context).getJSONObject();

                        jsonAntifraud.put("gameCode", transData.getGameCode());
                        jsonAntifraud.put("storeType", transData.getStoreType());
                        jsonAntifraud.put("platformId", transData.getPlatformId());
                        jsonAntifraud.put("platformCode", transData.getPlatformCode());
                        jsonAntifraud.put("modeFlag", transData.getModeFlag());

                        JSONArray jsonArrayData = new JSONArray();
                        jsonArrayData.put(jsonAntifraud);

                        jsonData.put("I_LogDes", jsonArrayData);

                        Network network = new Network();
                        network.sendNmsLog(getUrl(), jsonData.toString());

                    } catch(Exception e) {
                        // Any failure, whether building JSON, reading device info or sending, only
                        // prints a stack trace, and that log is dropped.
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();

        }
    }

    /**
     * With a successful result and purchases, each purchase becomes its own entry; for example,
     * success with 3 purchases gives 3 entries, each repeating the same resultCode and
     * resultMessage. A failed result, a null list or an empty list gives exactly 1 entry.
     */
    public static void sendConsumeLog(final Context context, final IAPResult iapResult, final List<Purchase> purchases) {
        if(isUsed) {

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        JSONObject jsonData = LogManager.setBaseInData(NMS_LOG_ID, NMS_DETAIL_ID__CONSUME);
                        JSONObject jsonConsume;
                        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(context);

                        JSONArray jsonArrayData = new JSONArray();
                        // All three checks are needed: a successful result with an empty list
                        // still goes to the single placeholder entry.
                        if(iapResult.isSuccess() && purchases != null && purchases.size() > 0){
                            for (Purchase p : purchases){
                                // Device info is read again for each purchase, so every entry
                                // starts from the device fields before its own keys are added.
                                jsonConsume = deviceInfo.getJSONObject();
                                jsonConsume.put("resultCode", iapResult.getResponse());
                                jsonConsume.put("resultMessage", iapResult.getMessage());
                                setPurchaseData(context, jsonConsume, p);
                                jsonArrayData.put(jsonConsume);
                            }
                        } else {
                            jsonConsume = deviceInfo.getJSONObject();
                            jsonConsume.put("resultCode", iapResult.getResponse());
                            jsonConsume.put("resultMessage", iapResult.getMessage());
                            // Passing null makes setPurchaseData use a blank purchase, so failure
                            // entries carry the same keys as success entries.
                            setPurchaseData(context, jsonConsume, null);
                            jsonArrayData.put(jsonConsume);
                        }

                        jsonData.put("I_LogDes", jsonArrayData);

                        Network network = new Network();
                        network.sendNmsLog(getUrl(), jsonData.toString());

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();

        }
    }

    /**
     * Builds entries exactly like sendConsumeLog, one per purchase on success or one blank entry
     * otherwise, but under the unpaid-items detail id.
     */
    public static void sendGetRemainLog(final Context context, final IAPResult iapResult, final List<Purchase> purchases) {
        if(isUsed) {

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        JSONObject jsonData = LogManager.setBaseInData(NMS_LOG_ID, NMS_DETAIL_ID__REMAIN);
                        JSONObject jsonRemain;
                        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(context);

                        JSONArray jsonArrayData = new JSONArray();
                        if(iapResult.isSuccess() && purchases != null && purchases.size() > 0){
                            for (Purchase p : purchases){
                                jsonRemain = deviceInfo.getJSONObject();
                                jsonRemain.put("resultCode", iapResult.getResponse());
                                jsonRemain.put("resultMessage", iapResult.getMessage());
                                setPurchaseData(context, jsonRemain, p);
                                jsonArrayData.put(jsonRemain);
                            }
                        } else {
                            jsonRemain = deviceInfo.getJSONObject();
                            jsonRemain.put("resultCode", iapResult.getResponse());
                            jsonRemain.put("resultMessage", iapResult.getMessage());
                            setPurchaseData(context, jsonRemain, null);
                            jsonArrayData.put(jsonRemain);
                        }

                        jsonData.put("I_LogDes", jsonArrayData);

                        Network network = new Network();
                        network.sendNmsLog(getUrl(), jsonData.toString());

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();

        }
    }

    /**
     * Always sends a single entry; a null purchase is allowed and is filled with blank purchase
     * fields.
     */
    public static void sendPurchaseLog(final Context context, final IAPResult iapResult, final Purchase purchase) {
        if(isUsed) {

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        JSONObject jsonData = LogManager.setBaseInData(NMS_LOG_ID, NMS_DETAIL_ID__PURCHASE);
                        JSONObject jsonPurchase = DeviceManager.getDeviceInfo(context).getJSONObject();

                        jsonPurchase.put("resultCode", iapResult.getResponse());
                        jsonPurchase.put("resultMessage", iapResult.getMessage());
                        setPurchaseData(context, jsonPurchase, purchase);

                        JSONArray jsonArrayData = new JSONArray();
                        jsonArrayData.put(jsonPurchase);

                        jsonData.put("I_LogDes", jsonArrayData);

                        Network network = new Network();
                        network.sendNmsLog(getUrl(), jsonData.toString());

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();

        }
    }

    /**
     * The SKU log has no purchase, so it adds the request source, advertising id and SDK version
     * directly instead of through setPurchaseData.
     */
    public static void sendSkuLog(final Context context, final String reqSource,
                                  final IAPResult iapResult, final List<IAPSku> iapSkus) {

        if(isUsed) {

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        JSONObject jsonData = LogManager.setBaseInData(NMS_LOG_ID, NMS_DETAIL_ID__SKULIST);
                        JSONObject jsonSku = DeviceManager.getDeviceInfo(context).getJSONObject();

                        jsonSku.put("resultCode", iapResult.getResponse());
                        jsonSku.put("resultMessage", iapResult.getMessage());
                        jsonSku.put("reqSource", reqSource);
                        jsonSku.put("adid", Utility.getADID());
                        jsonSku.put("sdkVer", IAP.getVersion());

                        // On success with at least one SKU, count is the list size; for example, 4
                        // SKUs give count 4 and a list holding 4 objects.
                        if(iapResult.isSuccess() && iapSkus != null && iapSkus.size() > 0) {
                            JSONArray list = new JSONArray();
                            for(IAPSku iapSku: iapSkus)
                                list.put(iapSku.getJSONObject());

                            jsonSku.put("count", iapSkus.size());
                            // The list is stored as the array's JSON text, not as a nested array.
                            // The failure branch therefore uses an empty string, keeping the value
                            // a string in both cases.
                            jsonSku.put("list", list.toString());

                        } else {
                            // A failed query, a null list or an empty list all report count 0, so
                            // count alone cannot tell them apart.
                            jsonSku.put("count", 0);
                            jsonSku.put("list", "");
                        }

                        JSONArray jsonArrayData = new JSONArray();
                        jsonArrayData.put(jsonSku);

                        jsonData.put("I_LogDes", jsonArrayData);

                        Network network = new Network();
                        network.sendNmsLog(getUrl(), jsonData.toString());

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }

    }

    /**
     * Header fields shared by every log kind. The game code is a fixed literal, while the player
     * id and local IP are read at the moment each log is built.
     */
    static JSONObject setBaseInData(int logID, int detailID) throws JSONException {
        JSONObject inData = new JSONObject();

        inData.put("I_LogId", logID);
        inData.put("I_LogDetailId", detailID);
        inData.put("I_GameCode", "netmarbles");
        inData.put("I_PID", NmsUtility.getPlayerID());
        inData.put("I_ConnectIP", DeviceManager.getLocalIpAddress());

        return inData;
    }

    /**
     * Writes into the given object and returns that same object, so callers can ignore the return
     * value. The package name comes from the context, not from the purchase.
     */
    static JSONObject setPurchaseData(Context context, JSONObject jsonObject, Purchase purchase) throws JSONException {

        if(purchase == null)
            purchase = new PurchaseImpl(IAP.getStoreType(), "", 0l, "", "");

        jsonObject.put("transactionId", purchase.getTransactionId());
        jsonObject.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
        jsonObject.put("productId", purchase.getProductId());
        jsonObject.put("storeType", purchase.getStoreType());
        // Sends the market amount in micros as reported by the purchase, with no unit conversion.
        jsonObject.put("amount", purchase.getAmountMicrosOnMarket());
        jsonObject.put("currencyCode", purchase.getCurrencyCodeOnMarket());
        jsonObject.put("applicationId", purchase.getApplicationId());
        jsonObject.put("adid", purchase.getAdid());
        jsonObject.put("packageName", context.getPackageName());
        jsonObject.put("platformId", purchase.getPlatformId());
        jsonObject.put("sdkVer", purchase.getSdkVersion());

        return jsonObject;
    }

    /**
     * Takes effect on the next send, since getUrl reads the field each time. Passing null brings
     * back the automatic dev-or-live choice on the following getUrl.
     */
    public static void setUrl(String url){
        NMSLOG_HOST = url;
    }

    /**
     * Checked only when a send method is called; tasks already started still build and send their
     * log after it is turned off.
     */
    public static void setUsed(boolean use){
        isUsed = use;
    }

}
