/*
 * Sends the two good-review requests to baseUrl plus /v2/goodReview: requestGoodReview uses GET
 * and requestRewardGoodReview uses POST. Both carry the gameToken header and the same userKey,
 * channelCode and serviceCode parameters. Results reach the caller only through its
 * HttpAsyncTaskListener.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

public class GameReviewNetwork {

    private static final String TAG = GameReviewNetwork.class.getName();

    /**
     * baseUrl should not end with a slash, or the path gets a double slash; channelCode is always
     * 100.
     */
    public static void requestGoodReview(final String baseUrl, String userKey, String gameToken, HttpAsyncTaskListener listener) {
        StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append(baseUrl);
        urlBuffer.append("/v2/goodReview");

        Log.d(TAG, "requestGoodReview");

        HttpAsyncTask requestTask = new HttpAsyncTask(urlBuffer.toString(), "GET");
        requestTask.addHeader("gameToken", gameToken);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("channelCode", "100");
        paramsMap.put("serviceCode", Configuration.getGameCode());
        paramsMap.put("userKey", userKey);

        requestTask.execute(paramsMap, listener);
    }

    public static void requestRewardGoodReview(final String baseUrl, String userKey, String gameToken, HttpAsyncTaskListener listener) {
        StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append(baseUrl);
        urlBuffer.append("/v2/goodReview");

        Log.d(TAG, "requestRewardGoodReview");

        // The endpoint, header and parameters are the same as in requestGoodReview; only the HTTP
        // method differs.
        HttpAsyncTask requestTask = new HttpAsyncTask(urlBuffer.toString(), "POST");

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userKey", userKey);
        paramsMap.put("channelCode", "100");
        paramsMap.put("serviceCode", Configuration.getGameCode());

        requestTask.addHeader("gameToken", gameToken);
        requestTask.execute(paramsMap, listener);
    }
}
