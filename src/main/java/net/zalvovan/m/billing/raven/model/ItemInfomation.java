package net.zalvovan.m.billing.raven.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item a purchase is for, as the billing proxy's regist answers it.
 */
public class ItemInfomation {
    private String applicationId;
    private String productId;

    public ItemInfomation(String json) throws JSONException {
        JSONObject item = new JSONObject(json);
        applicationId = item.optString("applicationId");
        productId = item.optString("productId");
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getProductId() {
        return productId;
    }
}
