/*
 * Sends an asynchronous GET to the given promotion API URL, with game code, app version, market,
 * user ID and a fixed platform value appended as query parameters; the caller's listener receives
 * the response from HttpAsyncTask.
 */
package com.zalvovan.uiview.promotion;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.util.Utils;

import java.util.HashMap;

/**
 * 프로모션정보를 서버로부터 받음
 */
public class PromotionNetwork {

    private static final String TAG = PromotionNetwork.class.getName();

    public static void requestPromotionViewInfo(Context context, String promotionApiUrl,
                                                String userID, HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request popupInfo");

        StringBuffer url = new StringBuffer();
        url.append(promotionApiUrl)
                .append("?gameCode=").append(Configuration.getGameCode())
                .append("&version=").append(Utils.getAppVersion(context))
                .append("&market=").append(Configuration.getMarket())
                .append("&userId=").append(userID)
                .append("&platform=NMP");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url.toString(), "GET");
        // No extra parameters are sent; everything travels in the query string built above.
        HashMap<String, String> param = new HashMap<>();
        httpAsyncTask.execute(param, httpAsyncTaskListener);
    }
}
