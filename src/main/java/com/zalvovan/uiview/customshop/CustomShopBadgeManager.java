/*
 * Keeps the custom shop badge count in one shared instance and caches it for a configurable
 * interval. A call to requestBadgeCount answers at once from the cache while the interval has not
 * run out. Otherwise it stores the callback, either as the active one or in a queue, and launches
 * the item-list deep link. The reply comes back through badge(Uri). That method merges the
 * returned ids with the per-player read-status JSON kept by CustomShopDataManager, records the
 * count, answers the active callback and promotes the next queued one. setRead marks every stored
 * id as read, and reset forces the next request to fetch again.
 */
package com.zalvovan.uiview.customshop;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CustomShop;
import com.zalvovan.util.Utils;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomShopBadgeManager {
    private static final String TAG = CustomShopBadgeManager.class.getName();

    /**
     * Default of one hour, replaced when setIntervalMillis finds a valid setting.
     */
    private long intervalMillis = 60 * 60 * 1000; // 1hour (millisecond, '3600000')
    /**
     * A value of 0 puts the first window in the distant past, so the first request after start or
     * reset fetches.
     */
    private long lastBadgeMillis = 0;
    /**
     * Time of the latest outgoing request; badge() copies it into lastBadgeMillis, so the cache
     * window starts when the request was made, not when the reply arrived.
     */
    private long currentTime;
    private int badgeCount = 0;

    /**
     * Callback waiting for the reply currently expected by badge(); further callers wait in
     * pendingCallbacks and are answered in FIFO order.
     */
    private CustomShop.BadgeCountCallback badgeCountCallback;
    private final Queue<CustomShop.BadgeCountCallback> pendingCallbacks = new ArrayDeque<>();

    CustomShopBadgeManager() {
    }

    // Holds the lazily created singleton instance
    private static class CustomShopManagerHolder {
        static final CustomShopBadgeManager instance = new CustomShopBadgeManager();

        private CustomShopManagerHolder() {
        }
    }

    /**
     * The holder class is initialised on first use, and JVM class initialisation makes creation of
     * the single instance thread-safe.
     */
    public static CustomShopBadgeManager getInstance() {
        return CustomShopManagerHolder.instance;
    }

    /**
     * Converts the configured minutes to milliseconds, so "30" gives 30 * 60 * 1000 = 1,800,000;
     * an empty or non-numeric value leaves the previous interval in place.
     */
    public void setIntervalMillis() {
        String intervalMinute = SessionImpl.getInstance().getUrl("customShopIntervalMinute");

        if (TextUtils.isEmpty(intervalMinute)) {
            Log.e(TAG, "Check GMC2 Setting - customShopIntervalMinute");
            return;
        }

        try {
            intervalMillis = Long.parseLong(intervalMinute) * 60 * 1000;
            Log.d(TAG, "intervalMillis: " + intervalMillis);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Check GMC2 Setting - NumberFormatException");
        }
    }

    /**
     * Clearing the timestamp makes the next requestBadgeCount go out to the deep link instead of
     * using the cache.
     */
    public void reset() {
        lastBadgeMillis = 0;
        badgeCount = 0;
    }

    public void requestBadgeCount(CustomShop.BadgeCountCallback callback) {
        // Time Interval check
        currentTime = Utils.getCurrentTimeMillis();

        // Example: lastBadgeMillis 1,000,000 with the default interval gives a cutoff of
        // 4,600,000, so a request at 2,000,000 gets the cached badgeCount.
        if (currentTime < lastBadgeMillis + intervalMillis) {
            Log.d(TAG, "interval Time");

            callback.onResponse(new Result(0, "Success"), badgeCount);
        } else {
            // Every request made outside the window launches its own deep link, even while an
            // earlier one is still waiting.
            if (badgeCountCallback == null) {
                badgeCountCallback = callback;
            } else {
                pendingCallbacks.add(callback);
            }
            CustomShopDeepLinkManager.startDeepLink(CustomShopDeepLinkManager.getItemListUri());
        }
    }

    public void badge(Uri callbackUri) {
        int resultCode = Integer.parseInt(callbackUri.getQueryParameter("resultCode"));
        String resultMessage = callbackUri.getQueryParameter("resultMsg"); // resultMessage

        // On failure, the cached count and timestamp stay unchanged, so the next request fetches
        // again.
        if (resultCode != 0) {
            Log.e(TAG, "resultCode: " + resultCode + "resultMessage: " + resultMessage);

            Result result = new Result(65538,
                    "resultCode: " + resultCode + "resultMessage: " + resultMessage);

            badgeCountCallback.onResponse(result, 0);
            badgeCountCallback = pendingCallbacks.poll();

            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        CustomShopDataManager dataManager = new CustomShopDataManager(context);

        String idsString = callbackUri.getQueryParameter("ids");

        // The reply's ids are a comma-separated list; a missing or empty list means there are no
        // badged items.
        if (!TextUtils.isEmpty(idsString)) {
            String ids[] = idsString.split(",");
            String dataItemList = dataManager.getBadgeItemList();
            JSONObject itemJsonObject = new JSONObject();
            int tempCount = 0;

            // dataItemList is empty
            if (TextUtils.isEmpty(dataItemList)) {
                for (String id : ids) {
                    try {
                        itemJsonObject.put(id, 1);
                        ++tempCount;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // Stored statuses are kept, new ids default to 1, and stored ids missing from
                    // the reply are dropped because itemJsonObject starts empty; stored
                    // {"a":0,"c":1} with ids "a,b" gives {"a":0,"b":1} and a count of 1.
                    JSONObject dataJsonObject = new JSONObject(dataItemList);

                    for (String id : ids) {
                        int readStatus = dataJsonObject.optInt(id, 1);
                        itemJsonObject.put(id, readStatus);

                        tempCount += readStatus;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            dataManager.setBadgeItemList(itemJsonObject.toString());
            badgeCount = tempCount;
        } else {
            dataManager.deleteBadgeItemList();
            badgeCount = 0;
        }

        Result result = new Result(0, "Success");
        badgeCountCallback.onResponse(result, badgeCount);  // callback
        // The cache timestamp moves forward only on success.
        lastBadgeMillis = currentTime;
        badgeCountCallback = pendingCallbacks.poll();
    }

    /**
     * Sets every stored status to 0 so the next merge counts those ids as read; storage is only
     * touched while badgeCount is positive. lastBadgeMillis is not changed, so requests inside the
     * window get 0.
     */
    public void setRead() {
        if (badgeCount > 0) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            CustomShopDataManager dataManager = new CustomShopDataManager(context);
            String dataItemList = dataManager.getBadgeItemList();

            if (!TextUtils.isEmpty(dataItemList)) {
                try {
                    // Values set 0
                    JSONObject jsonObject = new JSONObject(dataItemList);
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        jsonObject.put(iterator.next(), 0);
                    }

                    dataManager.setBadgeItemList(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        badgeCount = 0;
    }
}
