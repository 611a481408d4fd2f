/*
 * Holds one purchase and converts it to and from JSON. getJSONObject writes the Purchase getters
 * and, for a PurchaseImpl, its signature and developer payload. The JSONObject constructor reads
 * the same keys back, so toJSONString and PurchaseImpl(JSONObject) round-trip. String fields start
 * as empty strings and the two longs start at zero, so the shorter constructors leave no field
 * null unless they are passed null.
 */
package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseImpl implements Purchase {
    private String storeType = "";
    private String applicationId = "";
    private long transactionId;
    private String productId = "";
    private String transactionIdOnMarket = "";
    private String signature = "";
    private String developerPayload = "";
    private long amountMicrosOnMarket;
    private String currencyCodeOnMarket = "";
    /**
     * adid and sdkVersion are captured when the object is created, from the SDK's stored
     * advertising id and from IAP's version.
     */
    private String adid = Utility.getADID();
    private String platformId = "";
    private String sdkVersion = IAP.getVersion();

    public PurchaseImpl() {
    }

    public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket) {
        this.storeType = storeType;
        this.applicationId = applicationId;
        this.transactionId = transactionId;
        this.productId = productId;
        this.transactionIdOnMarket = transactionIdOnMarket;
    }

    public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket,
                        String signature, String developerPayload) {
        this(storeType, applicationId, transactionId, productId, transactionIdOnMarket);
        this.signature = signature;
        this.developerPayload = developerPayload;
    }

    /** Read back from getJSONObject's form. */
    public PurchaseImpl(JSONObject json) {
        // optString and optLong give "" and 0 for absent keys. A stored object lacking signature
        // therefore reads back with an empty signature instead of failing.
        this(json.optString("storeType"), json.optString("applicationId"), json.optLong("transactionId"), json.optString("productId"),
                json.optString("transactionIdOnMarket"), json.optString("signature"), json.optString("developerPayload"));
        amountMicrosOnMarket = json.optLong("amountMicrosOnMarket");
        currencyCodeOnMarket = json.optString("currencyCodeOnMarket");
        // Stored values replace the ones captured at creation, so a reloaded purchase keeps the
        // advertising id and SDK version it was saved with.
        adid = json.optString("adid");
        platformId = json.optString("platformId");
        sdkVersion = json.optString("sdkVersion");
    }

    /**
     * It is static so that it can serialise any Purchase. Only a PurchaseImpl adds signature and
     * developerPayload, because the interface has no getters for them. JSONObject.put removes a
     * key whose value is null, so a null string field is simply absent from the output.
     */
    public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("storeType", purchase.getStoreType());
        json.put("applicationId", purchase.getApplicationId());
        json.put("transactionId", purchase.getTransactionId());
        json.put("productId", purchase.getProductId());
        json.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
        json.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
        json.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
        json.put("adid", purchase.getAdid());
        json.put("platformId", purchase.getPlatformId());
        json.put("sdkVersion", purchase.getSdkVersion());
        if (purchase instanceof PurchaseImpl) {
            json.put("signature", ((PurchaseImpl) purchase).signature);
            json.put("developerPayload", ((PurchaseImpl) purchase).developerPayload);
        }
        return json;
    }

    /**
     * Apart from the constructors, transactionId and platformId are the only fields that can be
     * changed.
     */
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getStoreType() {
        return storeType;
    }

    @Override
    public long getAmountMicrosOnMarket() {
        return amountMicrosOnMarket;
    }

    @Override
    public String getCurrencyCodeOnMarket() {
        return currencyCodeOnMarket;
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getAdid() {
        return adid;
    }

    @Override
    public String getPlatformId() {
        return platformId;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toJSONString() {
        try {
            return getJSONObject(this).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // When serialisation fails, the error is logged and "{}" is returned.
            // PurchaseImpl(JSONObject) would read that back as empty strings and zero numbers.
            return "{}";
        }
    }
}
