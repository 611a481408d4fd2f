/*
 * Posts a purchase registration built from transaction data and hands a result code plus the raw
 * body to an OnRegistCallback. setParameters flattens the transaction fields and any extra params
 * into a form map. send then runs the POST on the pool. Its network callback turns a transport
 * code of 0 into the server's resCode through parseResult, passes any other transport code
 * through, and posts the outcome to the Handler created in send.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRequest {

	private static final String TAG = "REGIST";

	/**
	 * Written by the network callback and read by the runnable it posts; -1 only until the first
	 * response arrives.
	 */
	int		resCode = -1;

	OnRegistCallback callback;
	private String url;

	private Map<String, String> content;


	public RegistRequest(String url, OnRegistCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Returns -999 for a null or empty body, for text that is not valid JSON, or for JSON without
	 * a resCode key; for example {"resCode":0} yields 0. optInt turns a value that cannot be read
	 * as a number into 0.
	 */
	protected int parseResult(String responseBody) {
		int resultCode = -999;
		if(responseBody == null || responseBody.length() <= 0)	{
			return resultCode;
		}

		IAP.logIAP(TAG, "server response : " + responseBody);

		try {

			JSONObject jsonBody = new JSONObject(responseBody);
            if (jsonBody.has("resCode")) {
                resultCode = jsonBody.optInt("resCode");
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultCode;
	}

	public boolean send(ThreadPoolExecutor threadPool) {
		// Without a callback there is nowhere to report, so nothing is sent and false is returned.
		if (this.callback == null)
			return false;
		// A Handler built with no argument binds to the calling thread's Looper, so send must run
		// on a thread that has one; onRegist is later delivered there.
		final Handler handler = new Handler();

		NetworkCallback callback = new NetworkCallback() {

			@Override
			public void onReceive(int responseCode, final String responseBody) {

				if (responseCode == 0) {
					resCode = parseResult(responseBody);
				} else {
					resCode = responseCode;
				}
				handler.post(new Runnable() {
					public void run() {
						RegistRequest.this.callback.onRegist(resCode, responseBody);
					}
				});
			}
		};

		NetworkEnvironment environment = new NetworkEnvironment(this.url, "POST");
		NetworkThread networkThread = new NetworkThread(environment, threadPool, callback);

		IAP.logIAP(TAG, "content: " +  content);

		networkThread.start(content);

		return true;
	}

	public void setParameters(TransactionData data) {

		content = new HashMap<>();
		// Null data leaves the map empty rather than null.
		if(data != null) {
			try {
				content.put("storeType", data.getStoreType());
				content.put("gameCode", data.getGameCode());
				content.put("userType", data.getPlatformCode());
				content.put("userKey", data.getPlatformId());
				content.put("itemId", data.getItemId());
				content.put("worldId", data.getWorldId());
				content.put("modeFlag", data.getModeFlag());

				Map<String, String> params = data.getParams();
				if(params != null) {
					// Extra params are copied after the fixed fields, so a param named, say,
					// "itemId" replaces the value set above.
					for(Map.Entry<String, String> entry : params.entrySet()) {
						content.put(entry.getKey(), entry.getValue());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
