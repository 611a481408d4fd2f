/*
 * Mutable carrier filled by deep link segments, by Unity JSON or by callers. Store and game are
 * fixed at construction; the other fields are set later. params collects extra key-value pairs.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a server-backed flow is for: the store and game, the player (platformId, platformCode),
 * the item, and extra params sent along to the billing proxy.
 */
public class TransactionData {
    private String storeType;
    private String gameCode;
    private String platformId;
    private String platformCode;
    private String itemId;
    private String worldId;
    private String modeFlag;
    /**
     * Starts empty and is never null; addParam overwrites an existing key.
     */
    private Map<String, String> params = new HashMap<>();

    public TransactionData(String storeType, String gameCode) {
        this.storeType = storeType;
        this.gameCode = gameCode;
    }

    /**
     * Chains to the two-argument constructor, so storeType and gameCode are always set in one
     * place.
     */
    public TransactionData(String storeType, String gameCode, String platformId) {
        this(storeType, gameCode);
        this.platformId = platformId;
    }

    /** {"storeType", "gameCode", "platformId", "platformCode"} as Unity sends it. */
    public static TransactionData getObject(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // Missing keys become empty strings, not null. itemId, worldId and modeFlag stay null
        // because this JSON form does not carry them.
        TransactionData data = new TransactionData(json.optString("storeType"), json.optString("gameCode"), json.optString("platformId"));
        data.platformCode = json.optString("platformCode");
        return data;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getItemId() {
        return itemId;
    }

    public String getWorldId() {
        return worldId;
    }

    public String getModeFlag() {
        return modeFlag;
    }

    /**
     * Returns the live map, so changes made by the caller show up in this object.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    public void setModeFlag(String modeFlag) {
        this.modeFlag = modeFlag;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }
}
