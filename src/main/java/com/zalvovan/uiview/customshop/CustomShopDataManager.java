/*
 * Wraps the app's default SharedPreferences to hold custom shop data under three keys. The first
 * is a SKU list string, read only. The second is a badge read-status JSON string, stored per
 * player by suffixing the session's player ID to its key. The third is a saved version string.
 * Each instance looks up the preferences in its constructor, and every write uses commit.
 */
package com.zalvovan.uiview.customshop;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

public class CustomShopDataManager {
    private static final String TAG = CustomShopDataManager.class.getName();

    public static final String KEY_CUSTOMSHOP_SKU_LIST = "NMSkuList";
    /**
     * Used as a prefix; the getters and setters below append "." and the player ID.
     */
    public static final String KEY_CUSTOMSHOP_ITEM_LIST = "Custom.Shop.item.List";
    public static final String KEY_CUSTOMSHOP_VERSION = "Custom.Shop.Version";

    private Context context;
    private SharedPreferences preferences;

    public CustomShopDataManager(Context context) {
        this.context = context;
        createSharedPreference();
    }

    /**
     * preferences is assigned only when a context is supplied.
     */
    private void createSharedPreference() {
        if (context == null) {
            Log.e(TAG, "getSkuList: context is null");
        }

        if (context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public String getSkuList() {
        // Returns null when nothing is stored. The same key is sent as storedKey in the SKU-list
        // deep link.
        String skuList = preferences.getString(KEY_CUSTOMSHOP_SKU_LIST, null);
        Log.d(TAG, "skuList: " + skuList);
        return skuList;
    }

    public String getBadgeItemList() {
        // Example: player "p1" reads "Custom.Shop.item.List.p1", so each player keeps a separate
        // read-status map.
        String key = KEY_CUSTOMSHOP_ITEM_LIST + "." + SessionImpl.getInstance().getPlayerID();
        String data = preferences.getString(key, null);
        Log.d(TAG, "itemList: " + data);
        return data;
    }

    public void setBadgeItemList(String data) {
        String key = KEY_CUSTOMSHOP_ITEM_LIST + "." + SessionImpl.getInstance().getPlayerID();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public void deleteBadgeItemList() {
        String key = KEY_CUSTOMSHOP_ITEM_LIST + "." + SessionImpl.getInstance().getPlayerID();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * The version key has no player suffix, so it is shared by all players.
     */
    public void setKitVersion(String version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CUSTOMSHOP_VERSION, version);
        editor.commit();
    }

    public String getKitVersion() {
        String savedVersion = preferences.getString(KEY_CUSTOMSHOP_VERSION, null);
        Log.d(TAG, "Saved Version: " + savedVersion);
        return savedVersion;
    }
}
