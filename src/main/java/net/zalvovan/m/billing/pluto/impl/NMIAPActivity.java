/*
 * Runs a web-based in-app purchase flow. The caller first initializes with a store code, which for
 * "MS" runs an account certification. A purchase then fills device and app details into the
 * purchase info, checks the pay environment and posts the purchase data to a payment page in a web
 * helper. The page calls back into Java through the bridge registered as "NMIAP" to open a notice
 * screen, close the flow, ask for phone details, watch for SMS from a sender or place a call. The
 * helper's listener turns completion or error into a result for the purchase listener. Transaction
 * id, product id, store code, certified account values and the orientation flag live in activity
 * fields that these steps share. A static context is shared with the static flashback checks.
 */
package net.zalvovan.m.billing.pluto.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import net.zalvovan.m.billing.pluto.helper.DataManager;
import net.zalvovan.m.billing.pluto.helper.DeviceInfo;
import net.zalvovan.m.billing.pluto.helper.DeviceManager;
import net.zalvovan.m.billing.pluto.helper.LocationInfo;
import net.zalvovan.m.billing.pluto.helper.SmsReceiver;
import net.zalvovan.m.billing.pluto.helper.SmsReceiverListener;
import net.zalvovan.m.billing.pluto.helper.Utility;
import net.zalvovan.m.billing.pluto.helper.WvHelper;
import net.zalvovan.m.billing.pluto.helper.WvHelperListener;
import net.zalvovan.m.billing.pluto.listener.OnNMIAPListener;
import net.zalvovan.m.billing.pluto.listener.OnNMIAPSkuListener;
import net.zalvovan.m.billing.pluto.protocol.ProtocolInformation;
import net.zalvovan.m.billing.pluto.refer.NMIAPPurchase;
import net.zalvovan.m.billing.pluto.refer.NMIAPResult;
import net.zalvovan.m.billing.pluto.refer.NMIAPSku;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each terminal path reports to one of the caller's listeners and then finishes or goes back.
 * Because of this, one instance serves a single initialize, purchase or SKU query.
 */
public class NMIAPActivity extends Activity
{
	// Member variables
	private ProtocolInformation purchaseInfo;
	private PaymentBridge mBridge;
	private HelperListener mHelperListener;
	WvHelper mHelper;

	/**
	 * Static so that isFlashbackTransaction can use it without an instance. initializeIAP or
	 * isFlashbackTransaction(Context) must have set it before settingsPayInformation or the
	 * no-argument flashback check use it.
	 */
	static Context mContext = null;
	String applicationId;
	/**
	 * Copied from the purchase info and, on a flashback, replaced by the stored "tid".
	 * onPaymentComplete compares it with the page's returned transactionId to accept the result.
	 */
	long transactionId;
	String productId;
	/**
	 * Reset by initializeIAP. Set true only when certification succeeds or the store code is not
	 * "MS". While false, purchase stops with INITIALIZE_INCOMPLETE.
	 */
	boolean isMSInit = false;
	OnNMIAPListener mIAPPurchaseListener;
	OnNMIAPSkuListener mIAPSkuListener;
	private SmsReceiverListener mSmsReceiverListener;
	SmsReceiver mReceiver;
	/**
	 * Filled by the certification callback and copied into the purchase info only when its store
	 * code is "MS".
	 */
	String mUserCN = null;
	String mUserID = null;
	private String storeCode;
	private String marketTid;
	/**
	 * Taken from the purchase info. Drives the requested orientation in purchase and onResume, and
	 * is passed on to the notice screen.
	 */
	boolean mLandscape = false;
	
	private static final String VERSION = "1.0.1";
	private static final String TAG = "MSIAPActivity";

	public static String getVersion() {
		return VERSION;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.logIAP(TAG, "MSIAPActivity onCreate");
		super.onCreate(savedInstanceState);
		
		if(mContext != null)
		{
			mContext = this;
		}
		prepareActivty();
	}
	
	private void prepareActivty()
	{
		mHelper = new WvHelper(this);
		
		mHelperListener = new HelperListener(this);		
		mBridge = new PaymentBridge(this, this);
		
		// Splits the SMS on ';' and returns "code;message" to the page. For example, "0;a;b" gives
		// code "0" with the fixed success text, and "3;Bad" gives code "3" and "Bad". A lone "5"
		// makes the second nextToken throw, so the catch reports code "1". The catch also handles
		// more than ten trailing tokens, which overflow resultSet.
		mSmsReceiverListener = new SmsReceiverListener()
		{
			@Override
			public void onSMSreceive(String sender, String message)
			{
				String resultCode = "";
				String resultMsg = "";
				
				Utility.logIAP(TAG, "onSMSreceive:" + sender + "|" + message);
				
				if (0 < message.length()) {
					// 쎄미콜론(;)을 기준으로 SMS 메시지 분리
					StringTokenizer StringParser = new StringTokenizer(message, ";");
					String[] resultSet = new String[10];
					int arrayCount = 0;
					boolean hasToken = false;
					
					try {
						// 분리된 메시지 길이 확인
						if (0 < StringParser.countTokens()) {
							hasToken = true;
						}
						
						// SMS 메시지 값 읽어들이기
						if (hasToken) {
							resultCode = StringParser.nextToken();
							arrayCount = 0;

							if (!resultCode.equals("0")) {
								resultMsg = StringParser.nextToken();
							}
							else {
								resultMsg = "인증에 성공했습니다.";
							}

							while (StringParser.hasMoreTokens()) {
								resultSet[arrayCount] = StringParser.nextToken();
								arrayCount++;
							} // while
						}

					}
					catch (Exception e) {
						if (Utility.isDebuggable())
							e.printStackTrace();

						resultCode = "1";
						resultMsg = "인증 에러";
					}
				} // if
				else {
					resultCode = "1";
					resultMsg = "인증 에러";
				}

				// A message made only of semicolons has no tokens and leaves resultCode empty, so
				// no callback reaches the page.
				if (0 < resultCode.length()) {
					mHelper.execJavaScript("CallBackSMSMessage", resultCode +";" + resultMsg);
				}
			} // onSMSreceive
		};
		
		// Sms Receiver
		mReceiver = new SmsReceiver(mSmsReceiverListener);

		// The helper view is not placed here. HelperListener.onInitialize adds it over this empty
		// LinearLayout with addContentView.
		mHelper.init(this, mHelperListener, null, null);
		mHelper.enableJavascriptInterface(mBridge, "NMIAP");
		
		LinearLayout layout = new LinearLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
		layout.setLayoutParams(lp);

		setContentView(layout);

	}

	/**
	 * Each deliver method hands a value from NMDeviceInfo to a named JavaScript callback. On an
	 * exception the trace is printed and the page gets no callback.
	 */
	final void deliverMobileAuthNumber(String message)
	{
		try
		{
			mHelper.execJavaScript("CallBackMobileSMS", NMDeviceInfo.mobileAuthNumber(message));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void deliverMobilePhoneNumber()
	{
		try
		{
			mHelper.execJavaScript("CallBackMobilePhoneNumber", NMDeviceInfo.mobilePhoneNumber(this));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void deliverMobileDeviceType()
	{
		try
		{
			mHelper.execJavaScript("CallBackDeviceType", NMDeviceInfo.mobileDeviceType(this));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds package name, SDK level, model, version code and location state code. Locale and
	 * language come from the device only when the caller left them empty. The package name is read
	 * through the static mContext.
	 */
	private void settingsPayInformation(ProtocolInformation payInfo)
	{
		DeviceInfo dInfo = DeviceManager.getDeviceInfo(this);
		LocationInfo lInfo = new LocationInfo(); 
		lInfo.getLocation(this);
		transactionId = payInfo.getTransactionId();
		productId = payInfo.getProductId();
		mLandscape = payInfo.isLandscape();

		applicationId = DeviceManager.getPackageName(mContext);
		payInfo.setApplicationId(applicationId);			// Application Package Name
		payInfo.setBuildVersion(Build.VERSION.SDK_INT);		// Android Level
		payInfo.setDevice(dInfo.getModelName());			// Device Name
		payInfo.setAppVersion(Integer.toString(DeviceManager.getPackageVersionCode(mContext)));	// Application Version
		payInfo.setStateCd(lInfo.getStateCode());			// Location Info
		if(payInfo.getLocale().length() <= 0) payInfo.setLocale(dInfo.getDeviceContry());
		if(payInfo.getLanguage().length() <= 0) payInfo.setLanguage(dInfo.getCultureCode());
		if(payInfo.getStoreCd().equalsIgnoreCase("MS"))
		{
			payInfo.setAccountSeq(mUserCN);
			payInfo.setUserId(mUserID);
		}
	}

	/**
	 * Details are filled in before the initialization check, so the listener gets
	 * INITIALIZE_INCOMPLETE even after this work.
	 */
	private void purchase(ProtocolInformation payInfo)
	{
		Utility.logIAP(TAG, "purchase");
		settingsPayInformation(payInfo);
		
		if(isMSInit == false)
		{
			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.INITIALIZE_INCOMPLETE);
			mIAPPurchaseListener.onPurchase(result, null);
			
			onBackPressed();
			return;
		}

		// Check screen orientation for payment
		if(mLandscape)
		{
			// The sensor landscape and portrait constants exist from API level 9, so older devices
			// keep their current orientation.
			if (android.os.Build.VERSION.SDK_INT >= 9)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		else
		{
			if (android.os.Build.VERSION.SDK_INT >= 9)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		
		// The check completes through mEnvListener, which either loads the page or reports the
		// failure.
		NMEnvironment env = new NMEnvironment(mContext);
		env.checkPayEnvironment(payInfo, mEnvListener);
	}
	
	/**
	 * On success it moves to the UI thread because loading the page touches the web view. The
	 * environment's transactionId string goes in as the flashbackUrl argument, the post target of
	 * a flashback purchase.
	 */
	private NMEnvironment.OnEnvListener mEnvListener = new NMEnvironment.OnEnvListener()
	{
		public void onPayEnvironment(NMIAPResult result, final String transactionId, final String auth, final String payurl)
		{
			if(result.isSuccess())
			{
				runOnUiThread(new Runnable()
				{
					public void run() {
						purchase(payurl, auth, transactionId);
					}
				});
			}
			else
			{
				NMIAPResult ret = result;				
				mIAPPurchaseListener.onPurchase(ret, null);
				finish();
			}
		}
	};
	
	/**
	 * A flashback purchase posts the stored transaction rather than purchaseInfo. For example,
	 * {"tid":42,"pid":"p1","data":"x"} posts GameTID "42", ProductNo "p1" and Data "x". It also
	 * overwrites transactionId and productId so that the completion check matches them.
	 */
	final void purchase(String payurl, String auth, String flashbackUrl)
	{
		mHelper.setUrl(null, auth);

		if(purchaseInfo.isFlashback())
		{
			String transactions  = DataManager.getTransactions(mContext, applicationId);
			if(transactions == null)
			{
				NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);				
				mIAPPurchaseListener.onPurchase(result, null);

				onBackPressed();
			}
			else
			{
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json;
				try {
					json = new JSONObject(transactions);
					transactionId = json.getLong("tid");
					productId = json.getString("pid");
					String pdata = json.getString("data");
					map.put("GameTID",		Long.toString(transactionId));
					map.put("ProductNo",	productId);
					map.put("Data",			pdata);
				} catch (JSONException e) {					
					e.printStackTrace();
					// On bad stored JSON it returns without calling the listener, and the activity
					// stays open.
					return;
				}
				mHelper.purchaseWithPostData(flashbackUrl, map);
			}
		}
		else
		{
			mHelper.purchaseWithPostData(payurl, purchaseInfo.toMapData());
		}
	}
	
	/**
	 * The applicationId parameter goes to the SKU request unchanged, while the field gets the
	 * package name. mSkuListener forwards the list and finishes the activity.
	 */
	protected void querySkuList(Context context, String endpoint, String applicationId, int shopkind, int os, OnNMIAPSkuListener listener) {
		mIAPSkuListener = listener;
		this.applicationId = DeviceManager.getPackageName(context);
		NMSkuManager skuManager = new NMSkuManager(this);
		skuManager.requestSkuList(this.applicationId, endpoint, applicationId, shopkind, os, mSkuListener);
	}

	/**
	 * A null or empty store code becomes "MS". For "MS" the result arrives later through
	 * mCertifyListener. Any other code reports RESPONSE_OK at once. The method returns true in
	 * every case.
	 */
	protected boolean initializeIAP(Context context, String storeCode, OnNMIAPListener listener, boolean bShowLog) {

		mContext = context;
		isMSInit = false;
		mIAPPurchaseListener = listener;

		if(null == storeCode || storeCode.length() <=0)
			storeCode = "MS";
		
		this.storeCode = storeCode;

		Utility.setDebuggable(bShowLog);

		if(null != storeCode && storeCode.equalsIgnoreCase("MS"))
		{
			NMCertification cert = new NMCertification(this);
			cert.checkAccountCertification(mCertifyListener);
		}
		else
		{
			NMIAPResult ret = new NMIAPResult(NMIAPResult.NMIAPResponse.RESPONSE_OK);
			isMSInit = true;
			listener.onInitialize(ret);
		}
		return true;
	}

	/**
	 * The data string is parsed as JSON into purchase info, and a parse error reports
	 * PARAMETER_INVALIDATE. A zero transaction id is accepted only for a flashback purchase.
	 */
	protected void purchase(long transactionId, String data)
	{
		try {
			purchaseInfo = new ProtocolInformation(transactionId, data);
		} catch (JSONException e1) {
			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);				
			mIAPPurchaseListener.onPurchase(result, null);

			onBackPressed();

			return;
		}
		
		if(purchaseInfo.isFlashback() == false && 0 == transactionId)
		{
			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);				
			mIAPPurchaseListener.onPurchase(result, null);

			onBackPressed();
		}
		else
		{
			// An empty store code defaults to "MS" and must then match the initialized code,
			// ignoring case. For example, init "ms" with data "MS" passes, while init "MS" with
			// data "XX" is rejected.
			if(purchaseInfo.getStoreCd() == null || purchaseInfo.getStoreCd().length() <= 0)
			{
				purchaseInfo.setStoreCd("MS");
			}

			if(purchaseInfo.getStoreCd() != null && purchaseInfo.getStoreCd().length() > 0)
			{
				if(!purchaseInfo.getStoreCd().equalsIgnoreCase(this.storeCode))
				{
					NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);				
					mIAPPurchaseListener.onPurchase(result, null);

					onBackPressed();

					return;
				}
			}
			purchase(purchaseInfo);
		}
	}

	/**
	 * Runs the same checks as the String overload. The given object is kept as purchaseInfo, and
	 * its transaction id is overwritten with the argument.
	 */
	public void purchase(long transactionId, ProtocolInformation payInfo)
	{
		if(payInfo.isFlashback() == false && 0 == transactionId)
		{
			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);				
			mIAPPurchaseListener.onPurchase(result, null);

			onBackPressed();
		}
		else
		{
			if(payInfo.getStoreCd() == null || payInfo.getStoreCd().length() <= 0)
			{
				payInfo.setStoreCd("MS");
			}

			if(payInfo.getStoreCd() != null && payInfo.getStoreCd().length() > 0)
			{
				if(!payInfo.getStoreCd().equalsIgnoreCase(this.storeCode))
				{
					NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);				
					mIAPPurchaseListener.onPurchase(result, null);

					onBackPressed();

					return;
				}
			}

			this.purchaseInfo = payInfo;
			this.purchaseInfo.setTransactionId(transactionId);
			purchase(this.purchaseInfo);
		}
	}
	
	/**
	 * Reports whether DataManager holds a saved transaction for the package in the static context.
	 */
	protected static boolean isFlashbackTransaction()
	{
		boolean bFlashback = false;
		String applicationId = DeviceManager.getPackageName(mContext);
		bFlashback = DataManager.isTransactions(mContext, applicationId);
		return bFlashback;
	}
	
	/**
	 * Stores the given context as the shared static context before checking.
	 */
	protected static boolean isFlashbackTransaction(Context context)
	{
		boolean bFlashback = false;
		mContext = context;
		String applicationId = DeviceManager.getPackageName(mContext);
		bFlashback = DataManager.isTransactions(mContext, applicationId);
		return bFlashback;
	}
	
	/**
	 * Back disposes the helper and reports PURCHASE_CANCELD before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Utility.logIAP(TAG, "Back Key Event");
			mHelper.dispose();
			DataManager.getTransactions(mContext, applicationId);

			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PURCHASE_CANCELD);				
			mIAPPurchaseListener.onPurchase(result, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * User values are kept only on success. onInitialize is called either way, and on failure the
	 * activity finishes.
	 */
	private NMCertification.OnCertifyListener mCertifyListener = new NMCertification.OnCertifyListener(){
		public void onCeritification(NMIAPResult result, String userCN, String userID) {
			
			if(result.isSuccess())
			{
				mUserCN = userCN;
				mUserID = userID;
				isMSInit = true;
			}
			mIAPPurchaseListener.onInitialize(result);
			
			if(!result.isSuccess())
			{
				finish();
			}
		}
	};
	

	private NMSkuManager.OnSkuListener mSkuListener = new NMSkuManager.OnSkuListener() {
		public void onSkuList(NMIAPResult status, List<NMIAPSku> skuList) {
			mIAPSkuListener.onSkuList(status, skuList);
			finish();
		}
	};

	/**
	 * The check compares against the plain LANDSCAPE and PORTRAIT constants, while the sensor
	 * variants are what get set. On API 9 and later, the sensor orientation is therefore requested
	 * again on every resume.
	 */
	@Override
	protected void onResume()
	{
		if(mLandscape)
		{
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				if (android.os.Build.VERSION.SDK_INT >= 9)
				{
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
		}
		else
		{
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				if (android.os.Build.VERSION.SDK_INT >= 9)
				{
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
		}
		super.onResume();
	}
	
	public static class PaymentBridge
	{
		final NMIAPActivity activity;
		private final Handler handler;
		Context mContext;
		
		PaymentBridge(NMIAPActivity activity, Context context)
		{
			this.activity = activity;
			handler = new Handler();
			mContext = context;
		}

		@JavascriptInterface
		public void openPaymentBrowser(final String url)
		{
			handler.post
			(
				new Runnable()
				{public void run() {
					Utility.logIAP(TAG, "openPaymentBrowser : " + url);
					Intent mIntent = new Intent(mContext, NMNoticeActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mIntent.putExtra("url", url);
					mIntent.putExtra("landscape", activity.mLandscape);
					activity.startActivity(mIntent);
				}}
			);
		}

		@JavascriptInterface
		public void closePaymentBrowser(final String errcode, final String errorMsg)
		{
			handler.post
			(
				new Runnable()
				{public void run() {
					Utility.logIAP(TAG, "closePaymentBrowser : " + errcode + " | " + errorMsg);
					NMIAPResult result;
					try
					{
						result = new NMIAPResult(Integer.parseInt(errcode), errorMsg);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						result = new NMIAPResult(NMIAPResult.NMIAPResponse.MARKET_ERROR);
					}
					
					DataManager.getTransactions(mContext, activity.applicationId);
					
					activity.mIAPPurchaseListener.onPurchase(result, null);
					activity.finish();
				}}
			);
		}
		
		@JavascriptInterface
		public void requestPhoneNumber()
		{
			handler.post
			(
				new Runnable()
				{public void run() {
					Utility.logIAP(TAG, "requestPhoneNumber");
					activity.deliverMobilePhoneNumber();
				}}
			);
		}

		@JavascriptInterface
		public void requestDeviceType()
		{
			handler.post
			(
				new Runnable()
				{public void run() {
					Utility.logIAP(TAG, "requestDeviceType");
					activity.deliverMobileDeviceType();
				}}
			);
		}
		
		@JavascriptInterface
		public void requestSMS(final String sender)
		{
			handler.post
			(
				new Runnable()
				{public void run() {
					Utility.logIAP(TAG, "requestSMS : " + sender);
					
					if(activity.mReceiver != null)
					{
						activity.mReceiver.addCatchSender(sender);
					}

				}}
			);
		}
		
		@JavascriptInterface
		public void requestChangeLoadingMsg(final String msg)
		{
			handler.post
			(
				new Runnable()
				{public void run() {
					Utility.logIAP(TAG, "requestChangeLoadingMsg : " + msg);
					activity.mHelper.changeLodingDisplayMsg(msg);
				}}
			);
		}
		
		@JavascriptInterface
		public void requestPhoneCall(final String phoneNumber, final String productID, final String data, final String expiredTime)
		{
			handler.post
			(
				new Runnable()
				{public void run() {
					Utility.logIAP(TAG, "requestPhoneCall : " + phoneNumber + "|" + activity.transactionId + "|" + productID + "|" + data + "|" + expiredTime);
					DataManager.saveTransaction(mContext, activity.applicationId, activity.transactionId, productID, data, Integer.parseInt(expiredTime));
					
					try
					{
						// Errors from ACTION_CALL, such as a missing call permission, are only
						// printed.
						Uri telUri = Uri.parse("tel:" + phoneNumber);
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(telUri);
						activity.startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}}
			);
		}
	}

	/**
	 * Being static, this class reaches the outer static mContext directly and the instance state
	 * through activity.
	 */
	static class HelperListener implements WvHelperListener
	{
		final NMIAPActivity activity;
		HelperListener(NMIAPActivity activity)
		{
			this.activity = activity;
		}
		
		/**
		 * The helper view fills the screen whatever status is reported.
		 */
		public void onInitialize(WvHelperListener.WvHelperResponse status, String message)
		{
			Utility.logIAP(TAG, "Payment init " + status.getResponse() + "|" + status.getMessage());
			activity.addContentView(activity.mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}

		/**
		 * Expects "key=urlencoded-json" and decodes the text after the first '='. Without a '=',
		 * indexOf gives -1 and the whole string is decoded.
		 */
		public void onPaymentComplete(WvHelperListener.WvHelperResponse status, String jsonResultData)
		{
			Utility.logIAP(TAG, "Payment Complete " + status.getResponse() + "|" + status.getMessage());
			activity.mHelper.dispose();
			DataManager.getTransactions(mContext, activity.applicationId);
			String displaymsg = "";
			NMIAPPurchase p = null;
			NMIAPResult result = null;
			
			String data = "";
			String value = jsonResultData.substring(jsonResultData.indexOf('=')+1,jsonResultData.length());
			Utility.logIAP(TAG, "Payment encoding : " + value);
			try{		
				data = URLDecoder.decode(value, "utf-8");
			}catch (Exception e) {
				result = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
				activity.mIAPPurchaseListener.onPurchase(result, null);
				activity.onBackPressed();
				return;
			}
			
			try
			{
				JSONObject json = new JSONObject(data);
				// FIXME : result json을 별도 클래스로 묶어서 처리 필요
				long tid = Long.parseLong(json.optString("transactionId"));
				String pid = json.optString("productId");
				if(activity.transactionId != tid || !activity.productId.equalsIgnoreCase(pid))
				{
					result = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
					activity.mIAPPurchaseListener.onPurchase(result, null);
					activity.onBackPressed();
					return;
				}
				// The purchase carries the activity's ids, already checked against the page,
				// together with amount, market transaction id and signature from the JSON.
				p = new NMIAPPurchase(activity.transactionId, activity.productId,
						json.optDouble("amount"), json.optString("transactionIdOnMarket"),
						json.optString("signature"));
				result = new NMIAPResult(NMIAPResult.NMIAPResponse.RESPONSE_OK);
				displaymsg = json.optString("displaymsg");
			}
			catch(Exception e)
			{
				result = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);				
				activity.mIAPPurchaseListener.onPurchase(result, null);
				
				activity.onBackPressed();
				return;
			}
			activity.mIAPPurchaseListener.onPurchase(result, p);			
			Utility.showToast(activity, displaymsg);
			activity.onBackPressed();
		}

		/**
		 * PAYMENT_CANCEL maps to PURCHASE_CANCELD, and any other status maps to MARKET_ERROR.
		 */
		public void onPaymentError(WvHelperListener.WvHelperResponse status, String message)
		{
			Utility.logIAP(TAG, "Payment Error " + status.getResponse() + "|" + status.getMessage());
			activity.mHelper.dispose();

			NMIAPResult result = null;
 
			if(status == WvHelperResponse.PAYMENT_CANCEL) {

				result = new NMIAPResult(NMIAPResult.NMIAPResponse.PURCHASE_CANCELD);
			}
			else {
				result = new NMIAPResult(NMIAPResult.NMIAPResponse.MARKET_ERROR);
			}
			DataManager.getTransactions(mContext, activity.applicationId);
			activity.mIAPPurchaseListener.onPurchase(result, null);
			activity.onBackPressed();
		}

		public void onPaymentFinish(WvHelperListener.WvHelperResponse status, String jsonResultData)
		{
			Utility.logIAP(TAG, "Payment Finished " + status.getResponse() + "|" + status.getMessage());
		}
	}
}
