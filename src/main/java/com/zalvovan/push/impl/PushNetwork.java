/*
 * Builds push-service HTTP requests and fetches notification images with a local file cache. Each
 * request method joins baseUrl with a fixed path, adds headers, and hands HttpAsyncTask either a
 * parameter map or a JSONObject, together with the caller's listener. In the methods that catch
 * JSONException, a failure while building the JSON is reported at once to the listener as
 * Result(196613, message) with null data, and no request is sent. The service code comes from
 * Configuration.getGameCode(), except in postMessagesInGame, which takes it as an argument.
 * getBitmap decodes a cached file named after the URL's last path segment, and otherwise downloads
 * and saves the image through requestBitmap.
 */
package com.zalvovan.push.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskBitmapListener;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNetwork {
	
	/**
	 * Receives status 0 with a bitmap on success, or -1 with null when the download fails.
	 */
	public interface GetBitmapListener {
		void onGet(int status, Bitmap bitmap);
	}
	// 특정 gameCode 의 userKey와 registration으로 push 동의 여부 조회
	public static void getAllowPush(String baseUrl, String registrationId, String userKey, final HttpAsyncTaskListener responseListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceCode", Configuration.getGameCode());
		params.put("registrationId", registrationId);
		params.put("userKey", userKey);
		
		// A base of B gives "B/v1/push/allow"; postAllowPush uses the same path with POST.
		String url = String.format("%s/v1/push/allow", baseUrl);
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "GET");
		networkTask.addHeader("Accept", "application/json");

		Log.d("ZalvovanS.Push", "getAllowPush");
		
		networkTask.execute(params, responseListener);
	}
	
	public static void getDevicesV3(String baseUrl, String deviceKey, final HttpAsyncTaskListener responseListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey",  deviceKey);
		params.put("serviceCode", Configuration.getGameCode());
		// Here channelCode is the string "100", while deleteDevicesV3 and postDevicesV3 put the
		// integer 100 into their JSON.
		params.put("channelCode",  "100");

		String url = String.format("%s/v3/devices", baseUrl);
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "GET");
		networkTask.addHeader("Accept", "application/json");

		Log.d("ZalvovanS.Push", "getDevicesV3");
		
		networkTask.execute(params, responseListener);
	}
	
	public static void deleteDevicesV3(String baseUrl, String deviceKey, final HttpAsyncTaskListener responseListener) {
		JSONObject jsonObj = new JSONObject();
		JSONObject pushInfoObj = new JSONObject();
		try {
			pushInfoObj.put("serviceCode", Configuration.getGameCode());
			pushInfoObj.put("channelCode", 100);
			pushInfoObj.put("deviceKey", deviceKey);
			// The fields are nested under "pushInformation" instead of sitting at the top level.
			jsonObj.put("pushInformation", pushInfoObj);
		} catch (JSONException e) {
			e.printStackTrace();
			responseListener.onReceive(new Result(196613, e.getMessage()), null);
			return;
		}
		
		String url = String.format("%s/v3/devices", baseUrl);
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "DELETE");
        networkTask.addHeader("Content-Type", "application/json");

        Log.d("ZalvovanS.Push", "deleteDevicesV3");
		
		networkTask.execute(jsonObj, responseListener);
	}	
	
	// 특정 game code와 해당 게임의 userKey에 대하여 push allow 수신 여부를 등록
	// value 값이 NONE인 경우 field로 등록하지 않음.
	public static void postAllowPush(String baseUrl, String registrationId, Push.AllowPushNotification noticePushAllowed, Push.AllowPushNotification gamePushAllowed,
			Push.AllowPushNotification nightPushAllowed, String userKey, 
			String gameToken, String gameVersion, final HttpAsyncTaskListener responseListener) {
		JSONObject requestParams = new JSONObject();
		try {
			requestParams.put("serviceCode", Configuration.getGameCode());
			requestParams.put("registrationId", registrationId);
			requestParams.put("userKey", userKey);
			if (Push.AllowPushNotification.NONE != noticePushAllowed) {
				// ON is sent as true and any other value except NONE as false.
				requestParams.put("allowNoticePush", noticePushAllowed == Push.AllowPushNotification.ON ? true : false);
			}
			if (Push.AllowPushNotification.NONE != gamePushAllowed) {
				requestParams.put("allowGamePush", gamePushAllowed == Push.AllowPushNotification.ON ? true : false);
			}
			if (Push.AllowPushNotification.NONE != nightPushAllowed) {
				requestParams.put("allowNightNoticePush", nightPushAllowed == Push.AllowPushNotification.ON ? true : false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			responseListener.onReceive(new Result(196613, e.getMessage()), null);
			return;
		}
		
		String url = String.format("%s/v1/push/allow", baseUrl);
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "POST");
        networkTask.addHeader("Content-Type", "application/json");
        // The game token and version travel as headers, not in the JSON.
        networkTask.addHeader("gameToken", gameToken);
        networkTask.addHeader("gameVersion", gameVersion);

        Log.d("ZalvovanS.Push", "postAllowPush");
		
		networkTask.execute(requestParams, responseListener);
	}
	
	public static void getWorldAllowPush(String baseUrl, String registrationId, final HttpAsyncTaskListener responseListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("registrationId", registrationId);
		params.put("deviceOs", "A");
		
		// The game code is the last path segment, and the device OS is fixed to "A".
		String url = String.format("%s/device/v1/pushAllow/world/%s", baseUrl, Configuration.getGameCode());
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "GET");
		networkTask.addHeader("Accept", "application/json");

		Log.d("ZalvovanS.Push", "getWorldAllowPush");	

		networkTask.execute(params, responseListener);
	}	
		
	public static void postWorldsAllowPush(String baseUrl, String registrationId, Map<String, Object> data, 
			final HttpAsyncTaskListener responseListener) {
		// The cast requires Utils.toJSON to return a JSONObject for this map. registrationId and
		// deviceOs go into the URL query, not into the payload.
		JSONObject payload = (JSONObject)Utils.toJSON(data);
		
		String url = String.format("%s/device/v1/pushAllow/world/%s?deviceOs=A&registrationId=%s", baseUrl, Configuration.getGameCode(), 
				registrationId);
		
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "POST");
		networkTask.addHeader("Accept", "application/json");
		
		Log.d("ZalvovanS.Push", "postWorldsAllowPush");	
		
		networkTask.execute(payload, responseListener);
	}
			
	// client의 device key와 push 허용 플래그를 등록
	public static void postDevicesV3(String baseUrl, String registrationId, String deviceKey, int pushAllowFlag, String userKey, 
			String gameToken, String gameVersion, String mode, String worldName, final HttpAsyncTaskListener responseListener) {
		JSONObject jsonObj = new JSONObject();
		JSONObject pushInfoObj = new JSONObject();
		try {
			pushInfoObj.put("serviceCode", Configuration.getGameCode());
			pushInfoObj.put("channelCode", 100);
			pushInfoObj.put("deviceKey", deviceKey);
			// pushServiceType is fixed at 0, and the caller's mode is sent as operateType.
			pushInfoObj.put("pushServiceType", 0);
			pushInfoObj.put("pushAllowFlag", pushAllowFlag);
			pushInfoObj.put("pushRegistrationID", registrationId);
			pushInfoObj.put("userKey", userKey);
			pushInfoObj.put("operateType", mode);
			jsonObj.put("pushInformation", pushInfoObj);
		} catch (JSONException e) {
			e.printStackTrace();
			responseListener.onReceive(new Result(196613, e.getMessage()), null);
			return;
		}
		
		String url = String.format("%s/v3/devices", baseUrl);
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "POST");
        networkTask.addHeader("Content-Type", "application/json");
        networkTask.addHeader("gameToken", gameToken);
        networkTask.addHeader("gameVersion", gameVersion);
        // The NMWorld header is added only when a world name is given.
        if (worldName != null) {
	        networkTask.addHeader("NMWorld", worldName);
        }

        Log.d("ZalvovanS.Push", "postDevicesV3");
		
		networkTask.execute(jsonObj, responseListener);
	}
	
	// 인게임 Push 요청
	public static void postMessagesInGame(String baseUrl, String gameCode, Map<String, Object> pushParam, String accessToken, final HttpAsyncTaskListener responseListener) {

		JSONObject postParamObj = new JSONObject();
		try {
			postParamObj.put("senderType", 0);
			postParamObj.put("channelCode", 100);
			postParamObj.put("serviceCode", gameCode);
			
			// Every pushParam key is optional; absent keys are left out of the request.
			if(pushParam.containsKey("userKey")){
				postParamObj.put("userKey", pushParam.get("userKey"));
			}
			
			if(pushParam.containsKey("message")) {
				// "message" must be a String holding a JSON object. A parse failure goes to the
				// catch below, and no request is sent.
				JSONObject payloadObj = new JSONObject((String) pushParam.get("message"));
				postParamObj.put("payload", payloadObj );
			}
			
			if(pushParam.containsKey("to")) {
				String toStr = (String) pushParam.get("to");
				
				// Spaces are removed before splitting on commas, so "a, b,c" becomes
				// ["a","b","c"]; a trailing comma, as in "a,b,", adds no empty entry.
				toStr = toStr.replace(" ", "");
				
				String[] userKeys = toStr.split(",");
				
				JSONArray userKeysObj = new JSONArray();
								
				for(String userKey : userKeys) {
					userKeysObj.put(userKey);
				}
				
				postParamObj.put("targetUserList", userKeysObj);
			}
						
			if(pushParam.containsKey("reserveDate")) {
								
				// reserveDate is copied through unchanged.
				postParamObj.put("reserveDate", pushParam.get("reserveDate"));		
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			responseListener.onReceive(new Result(196613, e.getMessage()), null);
			return;
		}
		
		String url = String.format("%s/v2/messages/ingame", baseUrl);
		HttpAsyncTask networkTask = new HttpAsyncTask(url, "POST");
		networkTask.addHeader("Content-Type", "application/json");
		// The access token is sent under the gameToken header.
		networkTask.addHeader("gameToken", accessToken);

        Log.d("ZalvovanS.Push", "postMessagesInGame");
		
		networkTask.execute(postParamObj, responseListener);
	}	
	
	/**
	 * Writes the bitmap as PNG into the app files directory, replacing any file of that name. Any
	 * exception is printed and swallowed, so the caller goes on whether or not the write
	 * succeeded.
	 */
	static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
		try {
			File file = new File(context.getFilesDir(), fileName); 
			OutputStream outStream = new FileOutputStream(file); 
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream); 
			outStream.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void requestBitmap(final Context context, final String url, final GetBitmapListener listener ) {
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
		httpAsyncTask.executeBitmap(new HttpAsyncTaskBitmapListener() {
			
			@Override
			public void onReceive(Result result, Bitmap bitmap) {

				if (result.isSuccess()) {
					// The cache file name is the text after the last '/', so ".../img/a.png" gives
					// "a.png"; a URL with no '/' uses the whole string.
					int fileNameStartIndex = url.lastIndexOf('/');
					String fileName = url.substring(fileNameStartIndex + 1);
					
					PushNetwork.saveBitmapToFile(context, fileName, bitmap);
					// The downloaded bitmap is passed on even when saving it failed.
					listener.onGet(0, bitmap);
				} else {
					listener.onGet(-1, null);
				}
			}
		});
	}
	
	public static void getBitmap(Context context,final String url, final GetBitmapListener listener ) {
		// The name is derived the same way as in requestBitmap, so a saved download is found here.
		// URLs sharing a last segment share one file.
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		
		File file = new File(context.getFilesDir(), fileName);
		// A file already present and decodable is used as is, so a changed image at the same URL
		// is never downloaded again.
		if(file == null || !file.exists()) {
			requestBitmap(context, url, listener);
			return;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
    	
    	// If the file cannot be decoded, decodeFile returns null, and the image is downloaded
    	// again.
    	Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);
    	if (bitmap == null) {
    		requestBitmap(context, url, listener);
    		return;
    	}
    	// A cache hit calls the listener synchronously on the caller's thread, while a download
    	// calls it from the HttpAsyncTask callback.
    	listener.onGet(0, bitmap);
	}
}
