/*
 * Posts a consume request for a list of transaction ids and passes the server's result code and
 * raw reply to an OnConsumeCallback. setParameters fills content, and send then posts it on a
 * NetworkThread. The thread's listener calls requestFinished, which reports resCode and response.
 */
package net.zalvovan.m.billing.raven.network.request;

import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnConsumeCallback;
import net.zalvovan.m.billing.raven.network.data.User;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRequest extends GameServerRequest {

	OnConsumeCallback callback;
	
	public ConsumeRequest(String url, OnConsumeCallback callback) {
		super();
		this.url = url;
		this.callback = callback;
	}
	
	/**
	 * Must run before send. A null user or array throws NullPointerException, which is not caught
	 * here.
	 */
	public void setParameters(User user, long[] transationIds) {
		content = makePurchaseContent(user, transationIds);
	}

	/**
	 * Returns false for null text, a missing resCode or unparsable JSON. A non-zero resCode
	 * returns true but leaves response untouched.
	 */
	protected boolean parseResult(String result) {
		if (result == null) {
			return false;
		}
		
		try {
			JSONObject resultJson = new JSONObject(result);
			if (!resultJson.has("resCode")) {
				return false;
			}
			
			resCode = resultJson.getInt("resCode");
			if (resCode == 0) {
				response = result;
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Ids {7, 9} give purchasesReq holding token, accountSeq, userPhoneNumber and transactionIds
	 * [{"transactionId":7},{"transactionId":9}].
	 */
	protected String makePurchaseContent(User user, long[] transactionIds) {
		JSONObject jsonObj = new JSONObject();

		try {
			JSONObject userInfoObj = new JSONObject();
			userInfoObj.put("token", user.token);
			userInfoObj.put("accountSeq", user.accountSeq);
			userInfoObj.put("userPhoneNumber", user.userPhoneNumber);
			
			JSONArray transactionArr = new JSONArray();
			for (int i = 0; i < transactionIds.length; ++i) {
				JSONObject transactionObj = new JSONObject();
				transactionObj.put("transactionId", transactionIds[i]);
				transactionArr.put(transactionObj);
			}
			
			userInfoObj.put("transactionIds", transactionArr);
			// Added last, so a JSONException earlier leaves purchasesReq out of the returned text.
			jsonObj.put("purchasesReq", userInfoObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}
	
	@Override
	public boolean send(ThreadPoolExecutor threadPool) {
		// Without a callback nothing is sent, since requestFinished would have no one to report
		// to.
		if (callback == null) {
			return false;
		}
		
		NetworkThread.OnNetworkResultListener listener = new NetworkThread.OnNetworkResultListener() {
			
			@Override
			public void onResult(boolean result) {
				requestFinished();
			}
		};
		
		NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
		NetworkThread thread = new NetworkThread(environment, threadPool, listener);
		// The content carries the user's token and phone number, so only the target is logged
		IAP.logIAP("ConsumeRequest", "url: " + url);
		thread.start(content);
		return true;
	}

	@Override
	protected void requestFinished() {
		callback.onConsume(resCode, response);
	}

}
