/*
 * Built directly or from Unity's JSON, then turned back into the JSON body that the SKU query
 * sends.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which SKU list to ask for: the store, the game, the player and the kind of products.
 */
public class SkuData {
    private String storeType;
    private String gameCode;
    private String platformId;
    private String kindType;

    public SkuData(String storeType, String gameCode, String platformId) {
        this.storeType = storeType;
        this.gameCode = gameCode;
        this.platformId = platformId;
    }

    public static SkuData getObject(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // optString turns each missing key into an empty string, so absent fields are sent as ""
        // rather than left out.
        SkuData data = new SkuData(json.optString("storeType"), json.optString("gameCode"), json.optString("platformId"));
        data.setKindType(json.optString("kindType"));
        return data;
    }

    public void setKindType(String kindType) {
        this.kindType = kindType;
    }

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("storeType", storeType);
        json.put("gameCode", gameCode);
        json.put("platformId", platformId);
        // If kindType was never set it stays null. JSONObject.put with a null value removes the
        // key, so the request then carries no kindType at all.
        json.put("kindType", kindType);
        return json.toString();
    }
}
