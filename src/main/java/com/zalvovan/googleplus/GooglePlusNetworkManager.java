/*
 * Sends a Google account mapping request as a POST to the server URL plus "/google/mapping". It
 * carries the player, the game, the access token and two scope keys as parameters, and the reply
 * goes asynchronously to the caller's listener.
 */
package com.zalvovan.googleplus;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusNetworkManager {
	private static final String TAG = GooglePlusNetworkManager.class.getName();
	
	private static final String GOOGLE_MAPPING = "/google/mapping";
	
	public static void googleMapping(String serverUrl, String playerId, String gameCode, 
			String accessToken, String plusScopeKey, String gameSocpeKey, HttpAsyncTaskListener listener) {

		Log.d(TAG, "Request googleMapping");
		
		String url = serverUrl + GOOGLE_MAPPING;

		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
		httpAsyncTask.addHeader("Accept", "application/json");

		// Input Parameter Setting
		Map<String, String> params = new HashMap<String, String>();

		params.put("gameCode", gameCode);
		params.put("playerId", playerId);
		params.put("gameToken", accessToken);
		params.put("plusScopeKey", plusScopeKey);
		// The gameSocpeKey argument is sent under the key "gameScopeKey".
		params.put("gameScopeKey", gameSocpeKey);

		// Returns at once, and the result arrives through the listener.
		httpAsyncTask.execute(params, listener);
	}
}
