/*
 * Runs a purchase that arrives through a deep link. getTransactionData turns the link's query
 * parameters into a TransactionData, and execute starts the pay flow using a fresh environment
 * from getEnvironmentConfig, then reports through the segment callback. A static busy flag, shared
 * by all instances, lets only one purchase run at a time and shows a non-cancelable loading dialog
 * until the flow ends. When the pay flow ends in a verify error, a remain flow runs first, and its
 * result is reported in place of the original only if it succeeded with a positive count.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PurchaseSegment extends BaseSegment implements ISegment {

	private final static String TAG = "PurchaseSegment";

	/**
	 * Shared across all instances and read or written only inside the two synchronized methods, so
	 * claiming and releasing it are atomic.
	 */
	private static boolean mInProgress = false;
	/**
	 * Static so that flagEndProgress, called from pay callbacks, can dismiss the dialog that the
	 * last start created.
	 */
	private static ProgressDialog mLoading = null;

	private Activity mActivity = null;

	/**
	 * Clears the flag and dismisses the dialog if it is showing; calling it when nothing is
	 * running has no other effect.
	 */
	static synchronized void flagEndProgress() {
		mInProgress = false;

		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	/**
	 * Returns false without touching the UI when another purchase holds the flag. Once the flag is
	 * claimed it returns true even if setting the background or showing the dialog throws, so the
	 * purchase proceeds without a dialog.
	 */
	private static synchronized boolean flagSartProgress(Activity activity) {
		boolean isSuccess = false;
		if (mInProgress == false) {
			mInProgress = true;
			try {
				Utility.setActivityBackgroundColor(activity, Color.LTGRAY);

				mLoading = new ProgressDialog(activity);
				mLoading.setTitle(null);
				mLoading.setMessage("Loading...");
				mLoading.setIndeterminate(true);
				mLoading.setCancelable(false);
				mLoading.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			isSuccess = true;
		}

		return isSuccess;
	}

	@Override
	public void execute(final Activity activity, final TransactionData data, Uri uri, final OnSegmentCallback callback) {

		// A second request during a running purchase is answered at once with INITIALIZE_FAIL and
		// never starts a flow.
		if (flagSartProgress(activity) == false) {
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some request."), null);
			return;
		}

		try {
			mActivity = activity;

			PayTransaction.newInstance(getEnvironmentConfig(activity)).
					startPayFlow(activity, data, new OnPayCallback() {
						@Override
						public void onPay(final IAPResult iapResult, String paymentId) {

							// on a verify error, retry through the remain flow before reporting
							if (iapResult.getResponse() == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
								PayTransaction.newInstance(getEnvironmentConfig(activity)).
										startRemainFlow(activity, data, '6', false, new OnPayCallback() {
											@Override
											public void onPay(IAPResult iapResultRemain, String count) {
												// Released before either report, since the busy flag
												// would otherwise reject any purchase started from
												// the callback.
												flagEndProgress();
												try {
													// The remain result wins only if it succeeded and
													// its count parses to more than zero, e.g. "2". An
													// empty count, "0" or an unparsable count falls
													// through to reporting the original verify error.
													if (iapResultRemain.isSuccess() && !Utility.isEmpty(count) && Integer.parseInt(count) > 0) {
														callback.onSegment(iapResultRemain, null);
														return;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												callback.onSegment(iapResult, null);
											}
										});
							} else {
								flagEndProgress();
								callback.onSegment(iapResult, null);
							}
						}
					});

		} catch (Exception e) {
			// A synchronous failure still releases the flag, so later requests are not blocked.
			e.printStackTrace();
			flagEndProgress();
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	@Override
	public PayEnvironment getEnvironmentConfig(Context context) {
		// A new default environment is built on every call, so the pay and remain flows each
		// receive their own instance.
		PayEnvironment.Builder builder = new PayEnvironment.Builder();

		return builder.build(context);
	}

	@Override
	public Map<String, String> getQueryParameters(Uri uri) {
		return super.getQueryParameters(uri);
	}

	@Override
	public TransactionData getTransactionData(Map<String, String> parameters) {
		// Stays null unless all five required keys are present and non-empty; worldId is optional.
		TransactionData transactionData = null;

		// Copied so that removing the consumed keys leaves the caller's map unchanged.
		Map<String, String> otherParameters = new HashMap<String, String>(parameters);
		if (otherParameters.containsKey("storeType")
				&& otherParameters.containsKey("gameCode")
				&& otherParameters.containsKey("productCode")
				&& otherParameters.containsKey("playerId")
				&& otherParameters.containsKey("callbackUri")) {
			String storeType = otherParameters.remove("storeType");
			String gameCode = otherParameters.remove("gameCode");
			String productCode = otherParameters.remove("productCode");
			String playerId = otherParameters.remove("playerId");
			String callbackUrl = otherParameters.remove("callbackUri");
			String worldId = otherParameters.remove("worldId");

			if (!Utility.isEmpty(storeType) && !Utility.isEmpty(gameCode) && !Utility.isEmpty(productCode) &&
					!Utility.isEmpty(playerId) && !Utility.isEmpty(callbackUrl)
					) {
				transactionData = new TransactionData(storeType, gameCode, playerId);
				transactionData.setItemId(productCode);

				if (!Utility.isEmpty(worldId)) {
					transactionData.setWorldId(worldId);
				}

				// Whatever keys remain go into the reserved param as JSON. For example, a link
				// with the five required keys plus worldId and event=x leaves only event here.
				if (otherParameters.size() > 0) {
					transactionData.addParam("reserved", getJsonParameters(otherParameters));
				}
			}
		}

		return transactionData;
	}
}
