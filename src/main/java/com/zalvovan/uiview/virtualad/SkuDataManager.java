/*
 * Asks another app for the store price list by firing a deep link, and reads a price list from the
 * default shared preferences. Both use the key in KEY: the deep link passes it as storedKey, and
 * getSkuList reads that same key. getDisplayAmount parses the stored text as a JSON object that
 * maps product ids to amount strings.
 */
package com.zalvovan.uiview.virtualad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalvovan.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDataManager {
    private static final String TAG = SkuDataManager.class.getName();

    /**
     * Public and not final, so changing it changes both the storedKey sent in the deep link and
     * the key getSkuList reads.
     */
    public static String KEY = "NMSkuList";

    /**
     * A null context makes the getters log an error and return null, and makes the deep link do
     * nothing.
     */
    Context context;

    public SkuDataManager(Context context) {
        this.context = context;
    }

    public void setSkuList(String storeType, String gameCode, String playerId) {
        Uri skuListUri = createSkuListUri(storeType, gameCode, playerId);
        deepLink(skuListUri);
    }

    public String getDisplayAmount(String productId) {
        String amount = null;
        if(context == null) {
            Log.e(TAG, "getDisplayAmount: context is null");
            return null;
        }

        String skuList = getSkuList();
        // 저장된 목록이 없으면 금액도 없음
        if (skuList == null) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(skuList);
            // optString returns "" for a product id missing from the list. null comes back only
            // for a null context, no stored list, or text that fails to parse as JSON.
            amount = root.optString(productId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return amount;
    }

    public String getSkuList() {
        String skuList = null;
        if(context == null) {
            Log.e(TAG, "getSkuList: context is null");
            return skuList;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        skuList = pref.getString(KEY, null);
        return skuList;
    }

    private void deepLink(Uri uri) {
        if(context == null) {
            Log.e(TAG, "deepLink: " + uri.toString() + "context is null");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Uri createSkuListUri(String storeType, String gameCode, String playerId) {
        Uri.Builder builder = new Uri.Builder();
        // The scheme is "nmiap" followed by the game code, so game code "G1" gives scheme
        // "nmiapG1" with authority "skulist".
        builder.scheme(getIAPScheme(gameCode));
        builder.authority("skulist");
        builder.appendQueryParameter("storeType", storeType);
        builder.appendQueryParameter("gameCode", gameCode);
        builder.appendQueryParameter("playerId", playerId);
        builder.appendQueryParameter("storedKey", KEY);

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    private String getIAPScheme(String gameCode) {
        return "nmiap" + gameCode;
    }
}
