/*
 * Builds and starts HTTP requests for the sign-in, access, profile and buddy-list endpoints, and
 * hands each result to the caller's HttpAsyncTaskListener. The profile and community URLs carry a
 * version path segment and send session cookies joined by getCookieString. getProfiles also
 * encrypts its cn parameter before it sends the request.
 */
package com.zalvovan.everynetmarble;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.util.CipherOption;
import com.zalvovan.util.SimpleCrypto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EveryZalvovanNetwork {

	private final static String TAG = EveryZalvovanNetwork.class.getName();
	
	private final static String PROFILE_VERSION = "v2-2";
	private final static String COMMUNITY_VERSION = "v2-3";
	
	/**
	 * Posts to baseUrl itself with no path appended, and isPersisted is always sent as "true".
	 */
	public static void applicationSignIn(String baseUrl, String gameCode, String locale, String persistentSignToken, HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request applicationSignIn");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("persistentSignToken", persistentSignToken);
		params.put("gameCode", gameCode);
		params.put("locale", locale);
		params.put("isPersisted", "true");
		
		HttpAsyncTask task = new HttpAsyncTask(baseUrl, "POST");

		task.addHeader("Accept", "application/json");
		task.execute(params, listener);
	}
	
	/**
	 * Appends "; " after every cookie, including the last: ["a=1","b=2"] gives "a=1; b=2; ", and
	 * an empty list gives "".
	 */
	public static String getCookieString(List<String> cookies) {
		StringBuilder sb = new StringBuilder();
		
		final String ENDMARK = "; ";

		for ( String cookie : cookies ) {
			sb.append( cookie.concat(ENDMARK) );
		}

		return sb.toString();
	}
	
	public static void access(String baseUrl, List<String> cookies, String avatarNo, HttpAsyncTaskListener listener) {
		Log.v(TAG, "Request access");
		// For example, baseUrl "B" and avatarNo "7" give "B/v2-2/access/7".
		String url = String.format("%s/%s/access/%s", baseUrl, EveryZalvovanNetwork.PROFILE_VERSION, avatarNo);
		
		HttpAsyncTask task = new HttpAsyncTask(url, "PUT");

		task.addHeader("Accept", "*/*");
		task.addHeader("Cookie", getCookieString(cookies));
		// An empty parameter map is sent, so the avatar travels only in the path.
		task.execute(new HashMap<String, String>(), listener);
		
	}

	@SuppressWarnings("deprecation")
	public static void getProfiles(String baseUrl, CipherOption encryptKey, List<String> cookies, String cnRequest, HttpAsyncTaskListener listener) {
		Log.v(TAG, "Request getProfiles");
		String url = String.format("%s/%s/profiles", baseUrl, EveryZalvovanNetwork.PROFILE_VERSION);
		
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.addHeader("Accept", "*/*");
		task.addHeader("Cookie", getCookieString(cookies));
		// cn 암호화
		String encryptedCN;
		// If encryption throws, the listener receives a failure Result with null data and the
		// request is never executed.
		try {
			encryptedCN = SimpleCrypto.encrypt( cnRequest, encryptKey );
		} catch (Exception e) {
			e.printStackTrace();
			listener.onReceive(new Result(196610, "Fail to encrypt 'cn', Check your parameter."), null);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("cn", encryptedCN);
		task.execute(params, listener);
	}
	
	public static void getBuddyList(String baseUrl, List<String> cookies, HttpAsyncTaskListener listener) {
		Log.v(TAG, "Request getBuddyList");
		String url = String.format("%s/%s/buddies", baseUrl, COMMUNITY_VERSION);
		
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.addHeader("Content-type", "text/plain");
		task.addHeader("Cookie", getCookieString(cookies));
		// Executes without a parameter map, unlike the other requests.
		task.execute(listener);
	}
}
