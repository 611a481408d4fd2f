/*
 * Sends the two HTTP requests behind virtual ads: a POST of game and player details to the views
 * path on a base URL, and a plain GET for ad HTML. Both hand results to an HttpAsyncTaskListener.
 * When the URL or the request body is missing, the listener is called at once on the caller's
 * thread with an error Result and a null payload, and no task is started. VirtualAdRequestInfos
 * builds the JSON body and returns null unless gameCode and playerId are set.
 */
package com.zalvovan.uiview.virtualad;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAdNetwork
{
	static final String TAG = VirtualAdNetwork.class.getName();

	/**
	 * Public and not final, so changing it alters the timeout of later requests that use the
	 * default, including the two-argument getVirtualAdHtml.
	 */
	static public int TIME_OUT_SEC = 3;

	static public final String GET_VIRTUAL_AD = "/columbus/views";

	static public void getVirtualAdView(String url, VirtualAdRequestInfos requestInfos, HttpAsyncTaskListener httpAsyncTaskListener)
	{
		Log.d(TAG, "Request virtual AD Views");

		if (url == null)
		{
			// Reported synchronously, with the same result code used for an invalid body.
			httpAsyncTaskListener.onReceive(new Result(196610, "url is null"), null);
		}
		else
		{
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(url);
			// The path is appended as is, so a base URL ending in a slash yields a double slash.
			urlBuffer.append(GET_VIRTUAL_AD);
			// requestInfos must not be null here. A null body from toJSONObject is reported as an
			// invalid param.
			JSONObject params = requestInfos.toJSONObject();
			if (params == null)
			{
				httpAsyncTaskListener.onReceive(new Result(196610, "invalid param"), null);
			}
			else
			{
				HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlBuffer.toString(), "POST");
				httpAsyncTask.setTimeOutSec(TIME_OUT_SEC);
				httpAsyncTask.execute(params, httpAsyncTaskListener);
			}
		}
	}

	static public void getVirtualAdHtml(String url, HttpAsyncTaskListener httpAsyncTaskListener)
	{
		getVirtualAdHtml(url, TIME_OUT_SEC, httpAsyncTaskListener);
	}

	static public void getVirtualAdHtml(String url, int timeOutSec, HttpAsyncTaskListener httpAsyncTaskListener)
	{
		Log.d(TAG, "Request virtual AD Html Data");

		if (url == null) {
			httpAsyncTaskListener.onReceive(new Result(196610, "url is null"), null);
		}
		else
		{
			// The GET request sends an empty parameter map.
			Map<String, String> params = new HashMap<String, String>();
			HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
			httpAsyncTask.setTimeOutSec(timeOutSec);
			httpAsyncTask.execute(params, httpAsyncTaskListener);
		}
	}

	public static class VirtualAdRequestInfos
	{
		public String gameCode;              //  (*) Zalvovan Game Code
		public String playerId;
		public Integer location;
		public String market;
		public String countryCode;
		public String joinedCountryCode;
		public String language;
		// os : Platform
		public String os = "AOS";
		public String worldId;
		public String region;

		/**
		 * Returns null when gameCode or playerId is empty or a put throws. os is always sent, and
		 * each optional field only when it is set and non-empty.
		 */
		JSONObject toJSONObject()
		{
			JSONObject jSONObject = null;
			if (TextUtils.isEmpty(gameCode))
			{
				Log.e(TAG, "VirtualAdRequestInfos.toJSONObject: gameCode is null");
			}
			else if (TextUtils.isEmpty(playerId))
			{
				Log.e(TAG, "VirtualAdRequestInfos.toJSONObject: playerId is null");
			}
			else
			{
				JSONObject params = new JSONObject();
				try
				{
					params.put("gameCode", gameCode);
					params.put("playerId", playerId);
					params.put("os", os);
					if (location != null) {
						params.put("location", location);
					}
					if (!TextUtils.isEmpty(market)) {
						params.put("market", market);
					}
					if (!TextUtils.isEmpty(countryCode)) {
						params.put("countryCode", countryCode);
					}
					if (!TextUtils.isEmpty(joinedCountryCode)) {
						params.put("joinedCountryCode", joinedCountryCode);
					}
					if (!TextUtils.isEmpty(language)) {
						params.put("language", language);
					}
					if (!TextUtils.isEmpty(worldId)) {
						params.put("worldId", worldId);
					}
					if (!TextUtils.isEmpty(region)) {
						params.put("region", region);
					}
					// Assigned only after every put has succeeded, so a partly filled object is
					// never returned.
					jSONObject = params;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return jSONObject;
		}
	}
}
