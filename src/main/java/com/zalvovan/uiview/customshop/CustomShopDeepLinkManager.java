/*
 * Builds the deep-link URIs the custom shop sends and launches them as VIEW intents. Requests to
 * the purchase handler use the scheme "nmiap" plus the game code. Each one carries the store type,
 * game code and player ID, and where a reply is expected it also carries a callbackUri under
 * "custom.shop". The reward URI uses the shorter "nm" plus game code scheme instead. Every builder
 * logs the finished URI before returning it.
 */
package com.zalvovan.uiview.customshop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

public class CustomShopDeepLinkManager {
    private static final String TAG = CustomShopDeepLinkManager.class.getName();

    /**
     * Several of these paths are reused as URI authorities after the leading slash is removed, so
     * "/skulist" becomes "skulist".
     */
    public static final String CUSTOMSHOP_SKULIST_PATH = "/skulist";
    public static final String CUSTOMSHOP_BADGE_PATH = "/badge";
    public static final String CUSTOMSHOP_ITEM_PATH = "/item";
    public static final String CUSTOMSHOP_PURCHASE_PATH = "/purchase";
    public static final String CUSTOMSHOP_SHOW_PATH = "/show";
    public static final String CUSTOMSHOP_SHOP_PATH = "/shop";

    public static final String CUSTOMSHOP_IMPRESS_HOST = "impress";
    public static final String CUSTOMSHOP_CLICK_HOST = "click";
    public static final String CUSTOMSHOP_FINISH_HOST = "finish";


    /**
     * Every method is static, so an instance is never needed.
     */
    public CustomShopDeepLinkManager() {
    }

    public static Uri getSkuListUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getIAPScheme())
                .authority(CustomShopDeepLinkManager.CUSTOMSHOP_SKULIST_PATH.toString().substring(1))
                .appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket())
                .appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode())
                .appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID())
                .appendQueryParameter("storedKey", CustomShopDataManager.KEY_CUSTOMSHOP_SKU_LIST);

        Uri dataUri = builder.build();
        Log.d(TAG, "Uri : " + dataUri.toString());

        return dataUri;
    }

    /**
     * Its callbackUri is "custom.shop/badge"; CustomShopBadgeManager.badge reads the resultCode,
     * resultMsg and ids parameters from the reply.
     */
    public static Uri getItemListUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getIAPScheme())
                .authority("skuids")
                .appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket())
                .appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode())
                .appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID())
                .appendQueryParameter("callbackUri", "custom.shop" + CUSTOMSHOP_BADGE_PATH);

        Uri dataUri = builder.build();
        Log.d(TAG, "Uri : " + dataUri.toString());

        return dataUri;
    }

    public static Uri getPurchaseUri(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getIAPScheme())
                .authority(CustomShopDeepLinkManager.CUSTOMSHOP_PURCHASE_PATH.toString().substring(1))
                .appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket())
                .appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode())
                .appendQueryParameter("productCode", productCode)
                .appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID())
                .appendQueryParameter("campaignId", campaignId)
                .appendQueryParameter("patternCode", patternCode)
                .appendQueryParameter("trackingId", trackingId)
                .appendQueryParameter("personId", personId)
                .appendQueryParameter("callbackUri", "custom.shop" + CUSTOMSHOP_PURCHASE_PATH);

        // worldId is appended only when the session has a non-empty world, so purchases without
        // one omit the parameter entirely.
        String worldId = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(worldId)) {
            builder.appendQueryParameter("worldId", worldId);
        }

        Uri dataUri = builder.build();
        Log.i(TAG, dataUri.toString());

        return dataUri;
    }

    /**
     * @return uri
     *
     * ex) "nm{gameCode}://app.event.manager/purchase?resultCode=0"
     */
    public static Uri getRewardedUri() {
        // Unlike the other builders, this uses getScheme and sets a path under a fixed authority.
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getScheme())
                .authority("app.event.manager")
                .path("purchase")
                .appendQueryParameter("resultCode", "0");

        Uri dataUri = builder.build();
        Log.i(TAG, dataUri.toString());

        return dataUri;
    }

    public static void startDeepLink(Uri deepLinkUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A new task flag is required because the intent is started from the application context
        // rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(deepLinkUri);

        Context context = ActivityManager.getInstance().getApplicationContext();
        // When no app handles the URI, the exception is printed and the method returns normally
        // without telling the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: game code "g1" gives "nmiapg1", while getScheme gives "nmg1".
     */
    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
}
