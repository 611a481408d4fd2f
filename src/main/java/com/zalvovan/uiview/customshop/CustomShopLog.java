/*
 * Builds a fresh map of values for each shop event and hands it to LogImpl's singleton with a
 * category and a subtype; the class holds no state. Every event map starts from create(trackingId,
 * personId), which adds the game code read from Configuration at call time. Item impressions and
 * clicks add the product, pattern and campaign through the five-argument create on top of that.
 */
package com.zalvovan.uiview.customshop;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform logs of the custom shop. The kit version goes under category 6 like every kit's; the
 * shop events go under category CUSTOM_SHOP, next to the virtual ad's 801, whose number and
 * subtypes are this project's own (nothing in the program names them): 1 shop impression, 2 item
 * impression, 3 item click, 4 shop closed.
 */
public class CustomShopLog {
    public static final int CUSTOM_SHOP = 802;
    public static final int SDK_VERSION = 6;

    /**
     * kitName is fixed to "CustomShop", unlike the other kit logs that take it as an argument.
     */
    public static void kitVersion(String version) {
        Map<String, Object> kitVersionLog = new HashMap<String, Object>();
        kitVersionLog.put("kitName", "CustomShop");
        kitVersionLog.put("version", version);
        kitVersionLog.put("gameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, kitVersionLog);
    }

    public static void impressShop(String trackingId, String personId, JSONArray products) {
        Map<String, Object> impression = create(trackingId, personId);
        // The JSONArray goes in as one value inside the map; it is not turned into a List first.
        impression.put("products", products);

        LogImpl.getInstance().sendPlatformLog(CUSTOM_SHOP, 1, impression);
    }

    public static void impressItem(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        LogImpl.getInstance().sendPlatformLog(CUSTOM_SHOP, 2, create(trackingId, personId, productCode, patternCode, campaignId));
    }

    public static void clickItem(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        LogImpl.getInstance().sendPlatformLog(CUSTOM_SHOP, 3, create(trackingId, personId, productCode, patternCode, campaignId));
    }

    public static void closeShop(String trackingId, String personId, long openTime) {
        Map<String, Object> close = create(trackingId, personId);
        // The long is boxed to a Long in the map; this class does not check what the value
        // measures.
        close.put("openTime", openTime);

        LogImpl.getInstance().sendPlatformLog(CUSTOM_SHOP, 4, close);
    }

    private static Map<String, Object> create(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        Map<String, Object> item = create(trackingId, personId);
        item.put("productCode", productCode);
        item.put("patternCode", patternCode);
        item.put("campaignId", campaignId);
        return item;
    }

    /**
     * A new HashMap each call lets callers add keys without affecting other logs; null ids are
     * kept as null values, which HashMap allows.
     */
    private static Map<String, Object> create(String trackingId, String personId) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("gameCode", Configuration.getGameCode());
        data.put("trackingId", trackingId);
        data.put("personId", personId);
        return data;
    }
}
