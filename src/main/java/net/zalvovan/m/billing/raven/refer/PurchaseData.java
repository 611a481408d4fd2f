package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registered purchase as the billing proxy's regist answers it: {"resCode", "transactionId",
 * "applicationId", "productId"}. The whole answer is the item information the store gets.
 */
public class PurchaseData {
    private String platformId;
    private int result;
    private long transactionId;
    private String itemInfomation;

    public PurchaseData(String platformId, String platformCode, String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        this.platformId = platformId;
        this.result = json.optInt("resCode", -1);
        this.transactionId = json.optLong("transactionId");
        this.itemInfomation = response;
    }

    /** Unity's form: the fields of a regist answer, with platformId and platformCode. */
    public static PurchaseData getObject(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return new PurchaseData(json.optString("platformId"), json.optString("platformCode"), jsonString);
    }

    public int getResult() {
        return result;
    }

    public String getPlatformId() {
        return platformId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getItemInfomation() {
        return itemInfomation;
    }
}
