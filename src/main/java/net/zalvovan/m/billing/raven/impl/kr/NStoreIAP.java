/*
 * Runs in-app purchases for one store as an Android Activity that also serves as the IIAP object
 * callers use. The public purchase methods validate their arguments, then start this Activity with
 * the app id, transaction id and product id as intent extras; onCreate reads those extras back and
 * starts payment through the helper held in niapHelper. Payment, the lookup of remaining
 * transactions and consumption each run as a chain of asynchronous callbacks stored in listener
 * fields. Those callbacks report through the static IAP callbacks and save or delete transaction
 * records through DataManager. The static mContext is the only state shared between the caller's
 * instance and the Activity instance that startActivity creates.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.c.a.a.a.ab;
import com.c.a.a.a.af;
import com.c.a.a.a.ag;
import com.c.a.a.a.d;
import com.c.a.a.a.f;
import com.c.a.a.a.r;
import com.c.a.a.a.s;
import com.c.a.a.a.t;
import com.c.a.a.a.u;
import com.c.a.a.a.x;
import com.c.a.a.a.y;
import com.c.a.a.a.z;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

/**
 * Plays two roles: the object on which initialize, purchase and consumeItems are called, and the
 * Activity that hosts payment. Between these two instances, only the static mContext and the
 * intent extras carry data.
 */
public class NStoreIAP extends Activity implements IIAP 
{
	private static final String TAG = "NStore";

	/**
	 * Created lazily by either getHelper overload and reused by every later call. onDestroy
	 * releases it and clears it, so the next getHelper call builds a fresh one.
	 */
	private f niapHelper = null;
	/**
	 * Passed to the helper when payment starts; the helper must receive the same value back in
	 * onActivityResult to claim the result.
	 */
	private static final int NIAP_REQUEST_CODE = 100;

	/**
	 * Passed to every helper constructed in this class.
	 */
	private static final String BASE64_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCZedEonw4Ly+gEIfJCmDLny6Bgds5Lc5tDSDGAhgvYzODwR38I/PBeNmSeEBxcv4az73wpoiCvANM+GQ25j5qBRpnWB0B0GtB6TuRO0xavAZ8fGUic8hVSc8G/lN7s+yq7qYwt8BTnRHO4I0SBTOJPNRIOr6Clg33hsvh3caoQRwIDAQAB";

	/**
	 * Static so it outlives any one instance. It is set by initialize, by onCreate, and by
	 * getHelper(Context) while it is still null. onDestroy swaps it for the application context
	 * when it still points at the Activity being destroyed.
	 */
	static Context mContext = null;
	/**
	 * Refilled from scratch by getPurchasesListener on each lookup and searched by
	 * getRemainDataByProductCode.
	 */
	List<Purchase> remainList = new ArrayList<Purchase>();
	
	/**
	 * In the caller's instance this comes from initialize; in the Activity it comes from the
	 * "appid" extra.
	 */
	String applicationId;
	String productId;
	
	/**
	 * A value of zero counts as missing in every check in this class.
	 */
	long transactionId;

	public NStoreIAP() {
	}

	/**
	 * Reads the extras under the same keys that both purchase overloads write. It checks the app
	 * id first, then the transaction id, then the product id, and logs only the first problem
	 * found. For example, appid "a" with no transactionId extra makes getLong return 0, so only
	 * the transaction message is logged and the method returns false.
	 */
	private boolean checkingIntentData(Bundle bundle) {

		boolean ret = true;

		applicationId = bundle.getString("appid");
		transactionId = bundle.getLong("transactionId");
		productId = bundle.getString("pid");

		if(null == applicationId || 0 == applicationId.length()) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			ret = false;
		}
		else if(0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			ret = false;
		}
		else if(null == productId || 0 == productId.length()) {
			IAP.logIAP(TAG, "Product ID is empty. Close this Activity.");
			ret = false;
		}

		return ret;
	}

	/**
	 * Looks up only the first purchase's transaction id in local storage and hands that record's
	 * market-side id to the helper with getPurchaseListener. The result of that chain arrives
	 * through IAP.onConsumeItems; this method calls listener directly only for an empty list or a
	 * failed lookup.
	 */
	final void consume(Context context, List<Purchase> sameProducts,
			final OnConsumeItemsListener listener) {
		if (null == sameProducts || 0 >= sameProducts.size()) {
			// consume 요청 들어온 상품이 없음.
			listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.NO_DATA));
			return;
		}
		Purchase transaction = DataManager.findTransaction(context,
				sameProducts.get(0).getTransactionId());
		if (null != transaction) {
			getHelper(context).a(
					transaction.getTransactionIdOnMarket(),
					getPurchaseListener);
		} else {
			// Transaction DB에서 상품정보 조회 실패.
			IAPResult result = new IAPResult(
					IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
					"Find local consume data fail");
			listener.onConsumeItems(result);
		}
	}

	final f getHelper() {
		if (null == niapHelper) {
			niapHelper = new f(mContext, BASE64_PUBLIC_KEY);
		}
		return niapHelper;
	}

	/**
	 * Records the context only while mContext is still null, so a context stored earlier wins.
	 * Once the helper exists it is reused, so a context passed later does not reach it until
	 * onDestroy clears niapHelper.
	 */
	final f getHelper(Context context) {
		if (null != context && null == mContext) {
			mContext = context;
		}

		if (null == niapHelper) {
			niapHelper = new f(mContext, BASE64_PUBLIC_KEY);
		}
		return niapHelper;
	}

	/**
	 * Matches product ids case-insensitively, and the first match wins. A match is also saved
	 * through saveTransaction, so a lookup has the side effect of persisting the record.
	 */
	final Purchase getRemainDataByProductCode(String productCode) {
		Purchase purchase = null;

		for (Purchase data : remainList) {
			if (true == data.getProductId().equalsIgnoreCase(productCode)) {
				purchase = data;
				break;
			}
		}
		if (null != purchase) {
			// 잔여 거래 성공 시
			saveTransaction(purchase);
		}
		return purchase;
	}

	/**
	 * When c() returns false, the method calls a() with onInitializeFinishedListener and returns;
	 * that listener's onSuccess then makes the same payment request. The transaction id is sent as
	 * its decimal string, so 42 becomes "42". Any exception reports EXCEPTION_OCCURE and closes
	 * the Activity.
	 */
	private void purchase() {
		try {
			if (false == getHelper().c()) {
				getHelper().a(onInitializeFinishedListener);
				return;
			}
			IAP.logIAP(TAG, "start payment_0 : " + productId + ", "
					+ transactionId);
			getHelper().a(this, productId, Long.toString(transactionId), NIAP_REQUEST_CODE, requestPaymentListener);
		} catch (Exception e) {
			// 초기화 실패
			IAPResult result = new IAPResult(
					IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
					"initialize call fail");
			IAP.onPurchase(result, null);
			onBackPressed();
		}
	}

	/**
	 * Prefers the application context and falls back to mContext when getApplicationContext
	 * returns null or throws NullPointerException. The finally block repeats the fallback, so
	 * every path ends with a context chosen before DataManager is called.
	 */
	final void saveTransaction(Purchase purchase) {
		Context context = null;
		try {
			context = getApplicationContext();
			if(null == context) {
				context = mContext;
			}
		} catch (NullPointerException e) {
			if(null == context) {
				context = mContext;
			}
		} finally {
			if(null == context) {
				context = mContext;
			}
		}
		DataManager.saveTransaction(context, purchase);
	}

	/**
	 * When c() returns false, consume runs only from the onSuccess of a(). In onFail,
	 * NEED_INSTALL_OR_UPDATE_APPSTORE becomes INITIALIZE_FAIL with an explanatory message, and any
	 * other failure becomes plain INITIALIZE_FAIL, both sent to listener. Exceptions thrown
	 * synchronously go to IAP.onConsumeItems instead.
	 */
	@Override
	public void consumeItems(final Context context,
			final List<Purchase> sameProducts,
			final OnConsumeItemsListener listener) 
	{
		try {
			if (false == getHelper(context).c()) {
				getHelper(context).a(new x() {
					@Override
					public void onSuccess() {
						consume(context, sameProducts, listener);
					}
					@Override
					public void onFail(z result) {
						IAPResult irresult;
						if (result == z.NEED_INSTALL_OR_UPDATE_APPSTORE) {
							irresult = new IAPResult(
									IAPResult.IAPResponse.INITIALIZE_FAIL
											.getResponse(),
									"Does not install NAVER APPSTORE APP or has old version");
						} else {
							irresult = new IAPResult(
									IAPResult.IAPResponse.INITIALIZE_FAIL);
						}
						listener.onConsumeItems(irresult);
					}
				});
			} else {
				consume(context, sameProducts, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			IAP.onConsumeItems(new IAPResult(
					IAPResult.IAPResponse.EXCEPTION_OCCURE));
		}
	}

	/**
	 * Calls a() every time without checking c() first; on success the helper is asked for
	 * purchases with getPurchasesListener. That chain reports through IAP.onGetRemainTransactions.
	 * The passed listener hears only about an exception thrown before the asynchronous calls
	 * start.
	 */
	@Override
	public void getRemainTransactions(final Context context,
			final OnGetRemainTransactionsListener listener) {
		try {
			getHelper(context).a(new x() {
				@Override
				public void onFail(z result) {
					IAPResult irresult;
					if (result == z.NEED_INSTALL_OR_UPDATE_APPSTORE) {
						irresult = new IAPResult(
								IAPResult.IAPResponse.INITIALIZE_FAIL
										.getResponse(),
								"Does not install NAVER APPSTORE APP or has old version");
					} else {
						irresult = new IAPResult(
								IAPResult.IAPResponse.INITIALIZE_FAIL);
					}
					IAP.onGetRemainTransactions(irresult, null);
				}

				@Override
				public void onSuccess() {
					getHelper(context).a(getPurchasesListener);
				}
			});
		} catch (Exception e) {
			listener.onGetRemainTransactions(new IAPResult(
					IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.NStore;
	}

	/**
	 * Makes no store call; it validates, stores, and reports synchronously to listener. A null or
	 * empty id gives PARAMETER_INVALIDATE and leaves mContext and applicationId unchanged.
	 */
	@Override
	public void initialize(final Context context, final String applicationId,
			OnInitializeListener listener) {
		IAPResult result = null;

		if (null == applicationId) {
			result = new IAPResult(
					IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (0 == applicationId.length()) {
			result = new IAPResult(
					IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		if (null != result) {
		} else {
			mContext = context;
			this.applicationId = applicationId;

			result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		}
		listener.onInitialize(result);
	}

	/**
	 * The helper decides from the request code and the data whether this result belongs to its
	 * payment flow. Only results it does not claim go on to the default Activity handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		if (getHelper() != null) {
			if (getHelper().a(requestCode, resultCode, data)) {
				IAP.logIAP(TAG, "NIAP Helper handles onActivityResult");
			} else {
				IAP.logIAP(TAG,
						"NIAP Helper does not handle onActivityResult");
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Sets mContext to this Activity before any helper is created, so the helper built in
	 * purchase() can use it. A missing extras bundle or a failed check reports
	 * PARAMETER_INVALIDATE and closes the Activity without contacting the store.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		IAP.logIAP(TAG, "NStoreIAP onCreate");

		super.onCreate(savedInstanceState);

		mContext = this;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (null != extras) {

			if(true == checkingIntentData(extras)) {
				purchase();

			} else {
				//실행 불가 입력 오류
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}

		}
		else {
			//intent  결과 없음
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}

	/**
	 * Swapping mContext keeps the static field from holding the destroyed Activity. The helper is
	 * released through b() and set to null so that no later call reuses it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContext == this) {
			mContext = getApplicationContext();
		}
		if (null != niapHelper) {
			IAP.logIAP(TAG, "release helper");
			niapHelper.b();
			niapHelper = null;
		}
	}

	/**
	 * Each check that fails overwrites result, but every failure is PARAMETER_INVALIDATE, so the
	 * order of checks does not change the outcome. applicationId must already be set on this
	 * instance, normally by initialize. The listener argument is not kept; the outcome arrives
	 * later through IAP.onPurchase from the launched Activity.
	 */
	@Override
	public void purchase(Activity activity, final long transactionId,
			final String productId, OnPurchaseListener listener) 
	{
		IAPResult result = null;
		if (0 == transactionId) {
			result = new IAPResult(
					IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		if (null != applicationId && 0 < applicationId.length()) {
		} else {
			result = new IAPResult(
					IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		if (null != productId && 0 != productId.length()) {
		} else {
			result = new IAPResult(
					IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

		if (null != result) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, NStoreIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	/**
	 * Parses itemInfomation through ItemInfomation and reports PARAMETER_INVALIDATE on a JSON
	 * error. An app id already set by initialize takes precedence. The parsed app id is used, and
	 * stored in the field, only when the field is null or empty.
	 */
	@Override
	public void purchase(Activity activity, String itemInfomation,
			final long transactionId, OnPurchaseListener listener) 
	{
		String appid;
		String pid;
		{ // application id, product id 추출
			ItemInfomation iteminfo = null;
			try {
				iteminfo = new ItemInfomation(itemInfomation);
			} catch (JSONException e) {
				e.printStackTrace();
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				return;
			}
			if (null == applicationId || 0 >= applicationId.length()) {
				applicationId = iteminfo.getApplicationId();
			}
			appid = applicationId;
			pid = iteminfo.getProductId();
		}
		{ // 파라미터 검사
			IAPResult result = null;
			if (0 == transactionId) {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			}
			if (null != appid && 0 < appid.length()) {
			} else {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			}
			if (null != pid && 0 != pid.length()) {
			} else {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			}
			if (null != result) {
				IAP.onPurchase(result, null);
				return;
			}
		}

		// These keys must match the ones checkingIntentData reads.
		Intent intent = new Intent(activity, NStoreIAP.class);
		intent.putExtra("appid", appid);
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("pid", pid);

		activity.startActivity(intent);
	}

	// Listener

	// 초기화 리스너
	x onInitializeFinishedListener = new x() {

		// Runs once the helper's a() succeeds after c() returned false in purchase(). It makes the
		// same payment request with the productId and transactionId fields that onCreate filled.
		@Override
		public void onSuccess() {
			try {
				// 초기화 성공
				IAP.logIAP(TAG, "start payment_1 : " + productId + ", "
						+ transactionId);
				getHelper().a(NStoreIAP.this, productId,
						Long.toString(transactionId), NIAP_REQUEST_CODE,
						requestPaymentListener);
			} catch (Exception e) {
				// 결제 실패
				IAPResult result = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"productdetail call fail");
				IAP.onPurchase(result, null);
				onBackPressed();
			}
		}

		// Either failure branch reports INITIALIZE_FAIL and closes the Activity; the only
		// difference is the message when the store app is missing or outdated.
		@Override
		public void onFail(z result) {
			IAPResult irresult;
			if (result == z.NEED_INSTALL_OR_UPDATE_APPSTORE) {
				// If user does not install NAVER APPSTORE APP or has old
				// version, induce user to install.
				IAP.logIAP(TAG,
						"If user does not install NAVER APPSTORE APP or has old version, induce user to install. : "
								+ result);
				irresult = new IAPResult(
						IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(),
						"Does not install NAVER APPSTORE APP or has old version");
			} else {
				IAP.logIAP(TAG, "initialize fail. : " + result);
				irresult = new IAPResult(
						IAPResult.IAPResponse.INITIALIZE_FAIL);
			}
			IAP.onPurchase(irresult, null);
			onBackPressed();
		}
	};

	// 잔여 거래 조회
	t getPurchasesListener = new t() {
		// Turns each returned purchase into a PurchaseImpl tagged with the package name and
		// collects its product code. The codes then go to the helper with
		// getRemainProductDetailsListener, which decides what gets reported. A null or empty
		// result reports RESPONSE_OK with the just-cleared, empty remainList.
		@Override
		public void onSuccess(List<ag> result) {
			remainList.clear();
			// 상품코드 조회
			if (null != result && result.size() > 0) {
				ArrayList<String> productCodeList = new ArrayList<String>();
				try {
					for (ag purchase : result) {
						String signature = purchase.f();
						// A purchase time that is not a decimal number throws
						// NumberFormatException; the catch below turns that into EXCEPTION_OCCURE
						// for the whole lookup.
						long purchaseTime = Long
								.parseLong(purchase.d());
						String developPayload = purchase.e();
						String purchaseCode = purchase.c();
						String orderId = purchase
								.a();
						String packageName = "";
						if (null != mContext) {
							packageName = mContext.getPackageName();
						}
						IAP.logIAP(TAG, "developerPayload : " + purchaseTime);
						PurchaseImpl purchaseData = new PurchaseImpl(getStoreType()
								.getType(), packageName, purchaseTime,
								purchaseCode, orderId, signature, developPayload);
						remainList.add(purchaseData);
						productCodeList.add(purchaseCode);
					}
					// 상품 정보 조회
					getHelper().a(productCodeList,
							getRemainProductDetailsListener);
				} catch (Exception e) {
					e.printStackTrace();
					IAP.onGetRemainTransactions(new IAPResult(
							IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
				}
			} else {
				IAP.onGetRemainTransactions(new IAPResult(
						IAPResult.IAPResponse.RESPONSE_OK), remainList);
			}
		}

		// All three branches report EXCEPTION_OCCURE with a null list; they differ only in message
		// text.
		@Override
		public void onFail(z result) {
			IAPResult irresult;
			// Purchase signature verification has been failed.
			if (result == z.SIGNATURE_VERIFICATION_ERROR) {
				IAP.logIAP(TAG,
						"Purchase signature verification has been failed : "
								+ result);
				irresult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"Purchase signature verification has been failed.");
			} else if (result == z.USER_NOT_LOGGED_IN) {
				IAP.logIAP(TAG,
						"getPurchasesListener - Please login NAVER APPSTORE. : "
								+ result);
				irresult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"getPurchasesListener - Please login NAVER APPSTORE.");
			} else {
				IAP.logIAP(TAG, "getPurchasesAsync failed : " + result);
				irresult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"getPurchasesAsync failed.");
			}
			IAP.onGetRemainTransactions(irresult, null);
		}
	};

	// 잔여 거래 상품 정보 리스너
	s getRemainProductDetailsListener = new s() {
		// Each detail item is matched to remainList, and every match is saved on the way. A
		// ONE_OFF or MANAGED match is added to the report and ends the loop, so at most one
		// purchase is reported per lookup. A match of any other type is deleted from storage
		// again. For example, details for subscription A, managed B and managed C give: A saved
		// then removed, B saved and reported, C never examined.
		@Override
		public void onSuccess(List<ab> result,
				List<d> transaction) {
			List<Purchase> remainData = new ArrayList<Purchase>();
			if (result.size() > 0) {
				IAPResult irresult = new IAPResult(
						IAPResult.IAPResponse.RESPONSE_OK);
				// 정보 저장
				Purchase purchaseData = null;
				try {
					for (ab item : result) {
						IAP.logIAP(TAG,
								"productCode : " + item.a());
						IAP.logIAP(TAG,
								"productType : " + item.b().name());

						purchaseData = getRemainDataByProductCode(item
								.a());
						if (null != purchaseData) {
							// 잔여 거래 성공 시
							if (item.b() == af.ONE_OFF
									|| item.b() == af.MANAGED) {
								// managed / one_off - > 데이터 전달
								remainData.add(purchaseData);
								break;
							} else // Subscription type 존재하지 않으니 SKIP.
							{
								DataManager.removeTransaction(mContext,
										purchaseData);
							}
						}
					}
				} catch (Exception e) {
					// Changes only the result code; remainData still carries any purchase added
					// before the exception.
					irresult = new IAPResult(
							IAPResult.IAPResponse.PARAMETER_INVALIDATE
									.getResponse(), "requestpayment call fail");
				}
				IAP.onGetRemainTransactions(irresult, remainData);
			} else {
				// An empty detail list is reported as PARAMETER_INVALIDATE with the empty list.
				IAP.onGetRemainTransactions(new IAPResult(
						IAPResult.IAPResponse.PARAMETER_INVALIDATE
								.getResponse(), "invalid productid"), remainData);
			}
		}

		@Override
		public void onFail(z result) {
			IAP.logIAP(TAG, "error has occurred on getProductDetails. : "
					+ result);
			IAP.onGetRemainTransactions(
					new IAPResult(
							IAPResult.IAPResponse.PARAMETER_INVALIDATE
									.getResponse(),
							"error has occurred on getProductDetails"), null);
		}
	};

	// consume 리스너
	u getPurchaseListener = new u() {
		// Second step of consumption: the purchase found by its market id is checked through a
		// details lookup of its product code. For ONE_OFF or MANAGED the purchase goes to
		// consumeListener and the method returns, so the final result comes from there. Other
		// types report RESPONSE_OK without consuming anything. A null purchase reports
		// EXCEPTION_OCCURE.
		@Override
		public void onSuccess(final ag result) {
			try {
				if (null != result) {
					ArrayList<String> itemList = new ArrayList<String>();
					itemList.add(result.c());
					getHelper().a(itemList,
							new s() {
								@Override
								public void onSuccess(
										List<ab> productResult,
										List<d> transaction) 
								{
									IAPResult irResult = null;
									if (productResult.size() > 0) {
										try {
											// 정보 저장
											ab item = productResult.get(0);
											IAP.logIAP(TAG, "productCode : " + item.a());
											IAP.logIAP(TAG, "productType : " + item.b().name());

											if (item.b() == af.ONE_OFF || item.b() == af.MANAGED) {
												getHelper().a(result,
														consumeListener);
												return;
											} else            // Subscription type 존재하지 않으니 SKIP.
											{
												// consume 불가
												irResult = new IAPResult(
														IAPResult.IAPResponse.RESPONSE_OK);
											}
										} catch (Exception e) {
											irResult = new IAPResult(
													IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
											"getProductDetailsAsync call fail");
										}
									} else {
										// productid 조회 값 없음
										irResult = new IAPResult(
												IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
												"invalid productid");
									}
									IAP.onConsumeItems(irResult);
								}

								@Override
								public void onFail(z result) {
									// 정보 조회 실패
									IAP.logIAP(TAG,
											"error has occurred on getProductDetails. : "
													+ result);
									IAP.onConsumeItems(new IAPResult(
											IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
											"error has occurred on getProductDetails"));
								}
							});
				}
				else {
					// 조회 정보 없음
					IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE));
				}
			} catch (Exception e) {
				// 조회 정보 없음
				IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE));
			}
		}

		// Each known failure maps to EXCEPTION_OCCURE with its own message; any unknown failure
		// gets the bare code.
		@Override
		public void onFail(z result) 
		{
			IAPResult irResult = null;
			// consume 실패
			if (result == z.SIGNATURE_VERIFICATION_ERROR) {
				IAP.logIAP(TAG,
						"Purchase signature verification has been failed :"
								+ result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"Purchase signature verification has been failed");
			} else if (result == z.USER_NOT_LOGGED_IN) {
				IAP.logIAP(TAG,
						"getSinglePurchaseListener - Please login NAVER APPSTORE. : "
								+ result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"getSinglePurchaseListener - Please login NAVER APPSTORE.");
			} else if (result == z.NON_EXISTENT_PURCHASE) {
				// paymentSeq에 해당 하는 결제정보 없음.
				IAP.logIAP(TAG,
						"There is no purchase informaion for that paymentSeq. : "
								+ result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"There is no purchase informaion for that paymentSeq.");
			} else if (result == z.ALREADY_CONSUMED) {
				// 이미 processing된 상품
				IAP.logIAP(TAG,
						"Target purchase had been already consumed. : "
								+ result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"Target purchase had been already consumed.");
			} else {
				IAP.logIAP(TAG, "getSinglePurchaseAsync fail : " + result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE);
			}
			IAP.onConsumeItems(irResult);
		}
	};

	// consume 리스너
	r consumeListener = new r() {
		// Rebuilds a PurchaseImpl from the consumed purchase and passes it to
		// DataManager.removeTransactions so the local record is deleted before RESPONSE_OK is
		// reported.
		@Override
		public void onSuccess(ag result) 
		{
			// consume 성공
			List<Purchase> remainData = new ArrayList<Purchase>();
			String packageName = "";
			if (null != mContext) {
				packageName = mContext.getPackageName();
			}
			Purchase purchaseData = new PurchaseImpl(getStoreType().getType(), packageName,
					Long.parseLong(result.d()), result.c(), result.a());
			remainData.add(purchaseData);
			DataManager.removeTransactions(mContext, remainData);
			IAPResult irResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			IAP.onConsumeItems(irResult);
		}

		// PRODUCT_NOT_OWNED gets an explanatory message; every other failure reports
		// EXCEPTION_OCCURE without one.
		@Override
		public void onFail(z result) 
		{
			IAPResult irResult = null;
			// consume 실패
			if (result == z.PRODUCT_NOT_OWNED) {
				IAP.logIAP(TAG,
						"Can not consume because user does not have product. : "
								+ result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"Can not consume because user does not have product.");
			} else 
			{
				IAP.logIAP(TAG,
						"If error occurred while consuming, logging it. : "
								+ result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
			}
			IAP.onConsumeItems(irResult);
		}
	};

	/**
	 * Receives the payment outcome. Success, failure and cancel each report through IAP.onPurchase
	 * and then call onBackPressed, so the Activity closes whatever the result.
	 */
	y requestPaymentListener = new y() {
		@Override
		public void onSuccess(ag result) {
			Purchase purchaseData = null;
			IAPResult irResult = null;
			try {
				String signature = result.f();
				long purchaseTime = Long.parseLong(result
						.d());
				String developPayload = result.e();
				String purchaseCode = result.c();
				String orderId = result
						.a();

				purchaseData = new PurchaseImpl(getStoreType().getType(),
						applicationId, purchaseTime, purchaseCode, orderId,
						signature, developPayload);
				// The record is saved before the product ids are compared. A purchase whose
				// product differs is therefore still stored, while the caller receives
				// EXCEPTION_OCCURE and a null purchase.
				saveTransaction(purchaseData);
				// Compares exactly, case included, unlike the case-insensitive match in
				// getRemainDataByProductCode.
				if (result.c().equals(productId)) {
					irResult = new IAPResult(
							IAPResult.IAPResponse.RESPONSE_OK);
				} else {
					irResult = new IAPResult(
							IAPResult.IAPResponse.EXCEPTION_OCCURE
									.getResponse(), "Item Id missmatch!!");
					purchaseData = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE);
			}
			
			IAP.onPurchase(irResult, (null != purchaseData) ? purchaseData : null);
			onBackPressed();
		}

		@Override
		public void onFail(z result) {
			IAPResult irResult = null;

			// A signature failure reports EXCEPTION_OCCURE; store-side, network, already-owned and
			// unknown failures all report MARKET_ERROR.
			if (result == z.SIGNATURE_VERIFICATION_ERROR) {
				// Signature verification failure is reported as an error.
				IAP.logIAP(TAG,
						"Purchase signature verification has been failed. : "
								+ result);
				irResult = new IAPResult(
						IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(),
						"Purchase signature verification has been failed.");
			} else if (result == z.PURCHASE_PROCESS_NOT_WORKED) {
				// There is some problem on NAVER APPSTORE.
				irResult = new IAPResult(
						IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
						"There is some problem on NAVER APPSTORE.");
				IAP.logIAP(TAG,
						"There is some problem on NAVER APPSTORE. : "
								+ result);
			} else if (result == z.NETWORK_ERROR) {
				// There is some network problem on purchasing.
				irResult = new IAPResult(
						IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
						"There is some network problem on purchasing. Please retry.");
				IAP.logIAP(TAG,
						"There is some network problem on purchasing. Please retry. : "
								+ result);
			} else if (result == z.PRODUCT_ALREADY_OWNED) {
				// You already owned this product. Consume first, this product.
				irResult = new IAPResult(
						IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
						"You already owned same product.");
				IAP.logIAP(TAG, "You already owned same product. : "
						+ result);
			} else {
				irResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
				IAP.logIAP(TAG, "requestPayment fail. : " + result);
			}
			IAP.onPurchase(irResult, null);
			onBackPressed();
		}

		// Cancellation reports PURCHASE_CANCELD with no purchase and closes the Activity.
		@Override
		public void onCancel() {
			IAP.logIAP(TAG, "Purchase has been canceled.");
			IAPResult irResult = new IAPResult(
					IAPResult.IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(irResult, null);
			onBackPressed();
		}
	};
}
