/*
 * Sends attribution events to the server as POST requests at the base URL plus a fixed path.
 * launch and appClick each start their own parameter map and hand it to send, which adds the four
 * fields shared by both events from AttributionData. send then runs an HttpAsyncTask, and the
 * reply goes to the caller's listener.
 */
package com.zalvovan.network;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.util.HashMap;

/**
 * Attribution server: the first launch of an install, and a click on another game's promotion.
 */
public class AttributionNetwork {
    private static final String TAG = AttributionNetwork.class.getName();

    private static final String LAUNCH = "/launch";
    private static final String CLICK = "/click";

    public static class AttributionData {
        public int adKey;
        public String deviceKey;
        public String gameCode;
        public String platformAdId;
        public String channelUserId;
    }

    public static void launch(Context context, String baseUrl, AttributionData data, HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request launch");
        // launch adds no fields of its own, so its body holds only the four shared ones that send
        // fills in.
        send(baseUrl + LAUNCH, data, new HashMap<String, String>(), listener);
    }

    public static void appClick(Context context, String baseUrl, AttributionData data, HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request appClick");
        HashMap<String, String> params = new HashMap<String, String>();
        // The int adKey is sent as text, so 42 becomes "42", and only the click request carries
        // it.
        params.put("adKey", String.valueOf(data.adKey));
        send(baseUrl + CLICK, data, params, listener);
    }

    private static void send(String url, AttributionData data, HashMap<String, String> params, HttpAsyncTaskListener listener) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        // These puts run after the caller's entries, so a key of the same name from the caller
        // would be replaced.
        params.put("deviceKey", data.deviceKey);
        params.put("gameCode", data.gameCode);
        params.put("platformAdId", data.platformAdId);
        params.put("channelUserId", data.channelUserId);

        httpAsyncTask.execute(params, listener);
    }
}
