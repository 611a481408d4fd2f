/*
 * Builds GET request URLs for promotion services and runs them with HttpAsyncTask, which reports
 * results to the caller's listener. appClick adds a fixed path to a base URL and puts the
 * attribution fields into the query. requestPromotionViewInfo treats its url as the full endpoint
 * and adds game, app version, market and user details.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PromotionNetwork {
    private static final String TAG = PromotionNetwork.class.getName();
    /**
     * Appended after the caller's base URL in appClick. requestPromotionViewInfo adds no path.
     */
    private static String APP_CLICK = "/ver1/app/click";

    public static void appClick(String url, AttributionData data, HttpAsyncTask.HttpAsyncTaskListener listener) {
        final StringBuffer queryTransactionUrl = new StringBuffer();
        queryTransactionUrl.append(url);
        queryTransactionUrl.append(APP_CLICK);
        // Values go through StringBuffer.append unchanged, so a null field becomes the text
        // "null". For example, gameCode "G1" and adKey 5 start the query with
        // "?targetGameCode=G1&adKey=5".
        queryTransactionUrl.append("?targetGameCode=").append(data.gameCode);
        queryTransactionUrl.append("&adKey=").append(data.adKey);
        queryTransactionUrl.append("&deviceKey=").append(data.deviceKey);
        queryTransactionUrl.append("&platformAdId=").append(data.platformAdId);
        queryTransactionUrl.append("&channelUserId=").append(data.channelUserId);
        // channelUserId is sent twice, once as channelUserId and once as userId.
        queryTransactionUrl.append("&userId=").append(data.channelUserId);
        (new HttpAsyncTask(queryTransactionUrl.toString(), "GET")).execute(listener);
        Log.v(TAG, "appClick");
    }

    public static void requestPromotionViewInfo(Context context, String url, String playerId, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request popupInfo");
        // Query values come from Configuration, Utils.getAppVersion and the caller, and are
        // appended unchanged. platform is always NMP.
        StringBuffer sb = new StringBuffer()
            .append(url)
            .append("?gameCode=")
            .append(Configuration.getGameCode())
            .append("&version=")
            .append(Utils.getAppVersion(context))
            .append("&market=")
            .append(Configuration.getMarket())
            .append("&userId=")
            .append(playerId)
            .append("&platform=NMP")
            ;
        Map<String, Object> body = new HashMap<>();
        // An empty body map goes along with the GET, together with the listener.
        new HttpAsyncTask(sb.toString(), "GET").execute(body, listener);
    }

    /**
     * Plain holder that the caller fills in. In the shown code only appClick reads it, one field
     * per query parameter.
     */
    public static class AttributionData {

        /**
         * <p>Target game's game code</p>
         */
        public String gameCode;
        /**
         * <p>Ad key for each banner</p>
         */
        public int adKey;
        /**
         * <p>Android id</p>
         */
        public String deviceKey;
        /**
         * <p>Player's advertising id</p>
         */
        public String platformAdId;
        /**
         * <p>User id for logging-in channel</p>
         */
        public String channelUserId;

    }
}
