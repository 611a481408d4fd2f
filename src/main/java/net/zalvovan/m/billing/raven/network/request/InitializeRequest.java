/*
 * Posts a purchase-start request for one market item and passes resCode, the returned
 * transactionId and the raw reply to an OnInitializeCallback. setParameters fills content, and
 * send posts it on a NetworkThread. The thread's listener then calls requestFinished, which
 * reports the stored fields.
 */
package net.zalvovan.m.billing.raven.network.request;

import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnInitializeCallback;
import net.zalvovan.m.billing.raven.network.data.User;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONException;
import org.json.JSONObject;

public class InitializeRequest extends GameServerRequest {

	OnInitializeCallback callback;
	/**
	 * Set only by parseResult, when resCode is 0 and the reply carries a transactionId.
	 */
	long transactionId;

	public InitializeRequest(String url, OnInitializeCallback callback) {
		super();
		this.url = url;
		this.callback = callback;
	}
	
	/**
	 * Call before send. A null user throws NullPointerException, which is not caught.
	 */
	public void setParameters(User user, String marketingItemId) {
		content = makePurchaseContent(user, marketingItemId);
	}
	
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
			// response is stored before the transactionId check, so a false return for a missing
			// id still leaves resCode and response set.
			if (resCode == 0) {
				response = result;
				if (!resultJson.has("transactionId")) {
					return false;
				}
				transactionId = resultJson.getLong("transactionId");
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * The item id goes under the key marketItemId inside purchaseReq, which is singular, unlike
	 * the consume request's purchasesReq.
	 */
	protected String makePurchaseContent(User user, String marketingItemId) {
		JSONObject jsonObj = new JSONObject();

		try {
			JSONObject userInfoObj = new JSONObject();
			userInfoObj.put("token", user.token);
			userInfoObj.put("accountSeq", user.accountSeq);
			userInfoObj.put("billingAccount", user.billingAccount);
			userInfoObj.put("userPhoneNumber", user.userPhoneNumber);
			userInfoObj.put("marketItemId", marketingItemId);
			
			// Added last, so a JSONException earlier leaves purchaseReq out of the returned text.
			jsonObj.put("purchaseReq", userInfoObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}
	
	@Override
	public boolean send(ThreadPoolExecutor threadPool) {
		// With no callback the request is not sent and false is returned.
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
		IAP.logIAP("RegistRequest", "url: " + url);
		thread.start(content);
		return true;
	}

	@Override
	protected void requestFinished() {
		callback.onInitialize(resCode, transactionId, response);
	}

}
