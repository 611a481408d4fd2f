/*
 * Bridges a Unity game to an in-app purchase library: each public method takes arguments from
 * Unity, forwards them to static IAP calls, and reports the outcome back through
 * UnityPlayer.UnitySendMessage as a JSON string sent to the named game object and method. The sku
 * list, purchase, consume, remaining-transactions and fraud calls build a listener that captures
 * the target object and callback name, so the reply goes out whenever the library invokes it;
 * createIAP and getVersion reply at once. Each reply is built with "code" and "msg", plus a
 * "skulist", "purchase", "purchases" or "version" field where one applies. The class keeps no
 * instance state, and the setters only pass values to IAP or LogManager. Exceptions are printed
 * and swallowed, so one thrown before the send leaves Unity with no callback.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No lifecycle method is overridden here; methods that need an Activity take it as a parameter
 * instead of using this instance.
 */
public class NativeIAP extends Activity {
	/**
	 * Log tag passed to every IAP.logIAP call in this class.
	 */
	private static final String TAG = "NativeIAP";
	
	// param
	private static final String RES_CODE = "code";
	/**
	 * Field names of the JSON replies; changing a value renames that field in every reply that
	 * uses it.
	 */
	private static final String RES_MSG = "msg";
	private static final String RES_SKULIST = "skulist";
	private static final String RES_PURCHASE = "purchase";
	private static final String RES_VER = "version";
	private static final String RES_PURCHASES = "purchases";
	
	// IAP createIAP
	public void createIAP(String pszPublicKey, boolean bIsLive, final String pszGameObjectName, final String pszCallback){
		try{		
			JSONObject jsonObj = new JSONObject();
			// Starts as RESPONSE_OK and switches to INITIALIZE_FAIL only when IAP.createIAP
			// returns false; if createIAP throws, the outer catch skips the reply entirely.
			int code = IAPResponse.RESPONSE_OK.getResponse();
			String msg = IAPResponse.RESPONSE_OK.getMessage();			
			
			if(IAP.createIAP(pszPublicKey, bIsLive) == false){
				code = IAPResponse.INITIALIZE_FAIL.getResponse();
				msg = IAPResponse.INITIALIZE_FAIL.getMessage();
			}
									
			// The inner catch lets the send still happen if a put fails, though the reply may then
			// lack fields.
			try {
				jsonObj.put(RES_CODE, code);
				jsonObj.put(RES_MSG, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			IAP.logIAP(TAG, "Android sendmessage : " + jsonObj.toString());
			// UnitySendMessage carries a single string argument, which is why the reply is
			// serialized with toString.
			UnityPlayer.UnitySendMessage(pszGameObjectName, pszCallback, jsonObj.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// IAP skulist
	public void skuList(final Activity activity, String pszParam, final String pszGameObjectName, final String pszCallback){
		try{
			// The game object and callback names are final so this anonymous listener can capture
			// them and use them after skuList has returned.
			OnSkuListener onSkuListener = new OnSkuListener() {				
				@Override
				public void onSkuList(IAPResult result, List<IAPSku> skuList) {
					JSONObject jsonObj = new JSONObject();
					JSONArray jsonArr = new JSONArray();
					
					int code = result.getResponse();
					String msg = result.getMessage();
					
					// On failure the array stays empty but is still attached below, so Unity gets
					// for example {"code":…,"msg":…,"skulist":[]} rather than a missing field.
					if(result.isSuccess() == true){
						if(skuList != null){
							int sz = skuList.size();
							for(int i = 0; i < sz; i++){
								IAPSku sku = skuList.get(i);
								// Null entries are skipped, and an entry whose conversion throws
								// is dropped alone, so one bad sku does not empty the whole list.
								if(sku != null){
									try {
										jsonArr.put(IAPSku.getJSONObject(sku));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						
					}					
					
					try {
						jsonObj.put(RES_CODE, code);
						jsonObj.put(RES_MSG, msg);
						IAP.logIAP(TAG, "skuList : " + jsonArr.toString());
						jsonObj.putOpt(RES_SKULIST, jsonArr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					IAP.logIAP(TAG, "Android sendmessage : " + jsonObj.toString());
					UnityPlayer.UnitySendMessage(pszGameObjectName, pszCallback, jsonObj.toString());
				}
			};		
					
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", pszParam, pszGameObjectName, pszCallback));			
			
			// If SkuData.getObject throws while parsing pszParam, the listener is never registered
			// and no reply is sent.
			IAP.skuList(activity, SkuData.getObject(pszParam), onSkuListener);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// IAP purchase
	public void purchase(final Activity activity, String pszParam, final String pszGameObjectName, final String pszCallback){
		try{
			OnPurchaseListener onPurchaseListener = new OnPurchaseListener() {				
				@Override
				public void onPurchase(IAPResult result, Purchase purchase) {
					JSONObject jsonObj = new JSONObject();					
					
					int code = result.getResponse();
					String msg = result.getMessage();	
						
					try {
						jsonObj.put(RES_CODE, code);
						jsonObj.put(RES_MSG, msg);
						
						// Unlike skuList, the extra field is left out entirely on failure or when
						// purchase is null.
						if(result.isSuccess() == true){
							if(purchase != null){
								IAP.logIAP(TAG, "purchase : " + purchase.toJSONString());								
								// The purchase is stored as a JSON string nested inside the reply,
								// not as an object, e.g. "purchase":"{…}", so the receiver has to
								// parse it a second time.
								jsonObj.put(RES_PURCHASE, PurchaseImpl.getJSONObject(purchase).toString());
							}
						}		
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					IAP.logIAP(TAG, "Android sendmessage : " + jsonObj.toString());
					UnityPlayer.UnitySendMessage(pszGameObjectName, pszCallback, jsonObj.toString());
				}
			};		
					
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", pszParam, pszGameObjectName, pszCallback));			
			
			IAP.purchase(activity, PurchaseData.getObject(pszParam), onPurchaseListener);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	// IAP consumeItems
	public void consumeItems(final Activity activity, String pszParam, final String pszGameObjectName, final String pszCallback){
		try{
			OnConsumeItemsListener onConsumeItemsListener = new OnConsumeItemsListener() {				
				@Override
				public void onConsumeItems(IAPResult result) {
					JSONObject jsonObj = new JSONObject();					
					
					int code = result.getResponse();
					String msg = result.getMessage();	
						
					try {
						jsonObj.put(RES_CODE, code);
						jsonObj.put(RES_MSG, msg);
					} catch (Exception  e) {
						e.printStackTrace();
					}
					
					
					IAP.logIAP(TAG, "Android sendmessage : " + jsonObj.toString());
					UnityPlayer.UnitySendMessage(pszGameObjectName, pszCallback, jsonObj.toString());
				}
			};		
					
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", pszParam, pszGameObjectName, pszCallback));			
			
			// ConsumeData.getObject parses pszParam; a parse exception lands in the outer catch
			// and no callback reaches Unity.
			IAP.consumeItems(activity, ConsumeData.getObject(pszParam), onConsumeItemsListener);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// IAP remain
	public void getRemainTransactions(final Activity activity, final String pszGameObjectName, final String pszCallback){
		try{
			OnGetRemainTransactionsListener onListener = new OnGetRemainTransactionsListener() {				
				@Override
				public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
					JSONObject jsonObj = new JSONObject();
					JSONArray jsonArr = new JSONArray();
					
					int code = result.getResponse();
					String msg = result.getMessage();	
					
					// Both a failed result and a null list yield an empty "purchases" array,
					// mirroring skuList.
					if (result.isSuccess() == true && purchases != null) {
						Purchase item = null;
						for (int i = 0; i < purchases.size(); i++) {
							item = purchases.get(i);

							if (item != null) {
								try {
									// Here each purchase goes in as a JSON object, unlike
									// purchase(), which nests it as a string.
									jsonArr.put(PurchaseImpl.getJSONObject(item));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					try {
						jsonObj.put(RES_CODE, code);
						jsonObj.put(RES_MSG, msg);
						IAP.logIAP(TAG, "getRemainTransactions : " + jsonArr.toString());
						jsonObj.putOpt(RES_PURCHASES, jsonArr);
					} catch (JSONException  e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + jsonObj.toString());
					UnityPlayer.UnitySendMessage(pszGameObjectName, pszCallback, jsonObj.toString());
				}
			};		
					
			// This request takes no parameter string, so only the two routing names are logged.
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s", pszGameObjectName, pszCallback));			
			
			IAP.getRemainTransactions(activity, onListener );
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	} 
	
	// IAP antiFraud
	public void antiFraud(final Activity activity, String pszParam, final String pszGameObjectName, final String pszCallback){
		try	{
			OnFraudListener fraudListener = new OnFraudListener() {				
				@Override
				public void onFraud(IAPResult result) {
					JSONObject jsonObj = new JSONObject();
										
					int code = result.getResponse();
					String msg = result.getMessage();

					try {
						jsonObj.put(RES_CODE, code);
						jsonObj.put(RES_MSG, msg);
					} catch (JSONException  e) {
						e.printStackTrace();
					}
					
					IAP.logIAP(TAG, "Android sendmessage : " + jsonObj.toString());
					UnityPlayer.UnitySendMessage(pszGameObjectName, pszCallback, jsonObj.toString());
				}
			};
						
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", pszParam, pszGameObjectName, pszCallback));
			// TransactionData.getObject builds the request from pszParam; the reply carries only
			// code and msg, with no result payload.
			IAP.antiFraud(activity, TransactionData.getObject(pszParam), fraudListener );
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
		
	// IAP getVersion
	public void getVersion(final String pszGameObjectName, final String pszCallback){
		try{		
			JSONObject jsonObj = new JSONObject();
			// The code is always RESPONSE_OK; a failure in IAP.getVersion throws into the outer
			// catch and no reply is sent.
			int code = IAPResponse.RESPONSE_OK.getResponse();
			String msg = IAPResponse.RESPONSE_OK.getMessage();
			String strVer = IAP.getVersion();
									
			try {
				jsonObj.put(RES_CODE, code);
				jsonObj.put(RES_MSG, msg);
				jsonObj.put(RES_VER, strVer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			IAP.logIAP(TAG, "Android sendmessage : " + jsonObj.toString());
			UnityPlayer.UnitySendMessage(pszGameObjectName, pszCallback, jsonObj.toString());
		}catch(Exception e){
			e.printStackTrace();
		}			
	}
	
	/**
	 * This setter and the ones below pass a value straight through and send nothing to Unity, so
	 * the caller gets no confirmation and errors are only printed.
	 */
	public void setUseSkuAlert(boolean useSkuAlert){
		try {
			IAP.setUseSkuAlert(useSkuAlert);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setUseNmsLog(boolean useNmsLog){
		try {
			IAP.setUseNmsLog(useNmsLog);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setNmsLogUrl(String strUrl){
		try {
			// Unlike the other setters, the log URL goes to LogManager rather than IAP.
			LogManager.setUrl(strUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setZone(String zone)
	{
		try {
			IAP.setZone(zone);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
