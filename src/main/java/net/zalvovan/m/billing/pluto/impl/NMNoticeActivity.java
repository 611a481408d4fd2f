/*
 * Shows a web page from the "url" extra in a WvHelper, fixed to the orientation given by the
 * "landscape" extra. onCreate builds the helper, a HelperListener and a NoticeBridge, then
 * requests the URL. The helper view is only added to the screen when the helper reports that it
 * has initialized. Page script reaches the activity through the "NMNOTICE" bridge, either to open
 * another notice with the same orientation or to close this one.
 */
package net.zalvovan.m.billing.pluto.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.zalvovan.m.billing.pluto.helper.Utility;
import net.zalvovan.m.billing.pluto.helper.WvHelper;
import net.zalvovan.m.billing.pluto.helper.WvHelperListener;

public class NMNoticeActivity extends Activity {

	private static final String TAG = "NMNoticeActivity";

	WvHelper mHelper;
	// Listener's for interactive with content
	private HelperListener mHelperListener;
	// Interface support bridge with content
	private NoticeBridge mBridge;

	private Context mContext;
	/**
	 * Read once from the intent and reused in onResume and by the bridge, so a child notice keeps
	 * the parent's orientation.
	 */
	boolean mLandscape = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.logIAP(TAG, "NMNoticeActivity onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;

		// prepare items for activity
		prepareActivty();

		// get url string from Intent
		Bundle advain = getIntent().getExtras();
		// The extras bundle is assumed present; a null url ends the activity through onBackPressed
		// instead of loading.
		String target = advain.getString("url");
		mLandscape = advain.getBoolean("landscape");

		if (mLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		// request to open url
		if (target == null) {
			onBackPressed();
		} else {
			requestNoticeUrl(target);
		}
	}

	private void prepareActivty() {
		// create WvHelper
		mHelper = new WvHelper(this);

		// interface support bridges
		mHelperListener = new HelperListener(this);
		mBridge = new NoticeBridge(this, this);

		// init helper with listener
		mHelper.init(this, mHelperListener, null, null);

		// connect a bridge to use it an API supported by content
		mHelper.enableJavascriptInterface(mBridge, "NMNOTICE");

		// An empty full-screen layout is the initial content; the web view is added on top in
		// onInitialize.
		LinearLayout tempLayout = new LinearLayout(this);
		tempLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(tempLayout);
	}

	private void requestNoticeUrl(String url) {
		Utility.logIAP(TAG, "requestNoticeUrl");
		// request url
		mHelper.requestWithUrl(url);
	}

	@Override
	protected void onResume() {
		// The sensor-based orientation is requested again on every resume.
		if (mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		super.onResume();
	}
	
	static class HelperListener implements WvHelperListener {
		
		final NMNoticeActivity activity;
		
		HelperListener(NMNoticeActivity activity) {
			this.activity = activity;
		}
		
		public void onInitialize(WvHelperResponse result, String message) {
			Utility.logIAP(TAG, "Notice init " + result.getResponse() + "|" + result.getMessage());
			// Called when the helper has initialized; the helper itself is the view added here, so
			// nothing shows before this callback.
			activity.addContentView(activity.mHelper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		public void onPaymentError(WvHelperResponse paymentError, String message) {
			Utility.logIAP(TAG, "Notice Error " + paymentError.getResponse() + "|" + paymentError.getMessage());
			// Both error and completion dispose of the helper, while onPaymentFinish only logs.
			activity.mHelper.dispose();
		}

		public void onPaymentComplete(WvHelperResponse paymentError, String message) {
			Utility.logIAP(TAG, "Notice Complete " + paymentError.getResponse() + "|" + paymentError.getMessage());
			activity.mHelper.dispose();
		}

		public void onPaymentFinish(WvHelperResponse paymentError, String message) {
			Utility.logIAP(TAG, "Notice Finished " + paymentError.getResponse() + "|" + paymentError.getMessage());
		}
	}
	
	public static class NoticeBridge {
		// Instance of the notice activity
		final NMNoticeActivity activity;
		// Handler for returning to UI thread
		private final Handler handler;
		Context mContext = null;

		NoticeBridge(NMNoticeActivity activity, Context context) {
			this.activity = activity;
			// Created in onCreate, so this Handler posts to the UI thread; calls from page script
			// do not arrive there, so each bridge method posts its work.
			this.handler = new Handler();
			mContext = context;
		}

		@JavascriptInterface
		public void openNoticeBrowser(final String target) {
			this.handler.post(new Runnable() {
				public void run() {
					Utility.logIAP(TAG, "openNoticeBrowser");					
					Intent intent = new Intent(mContext, NMNoticeActivity.class);
					// With this flag an existing NMNoticeActivity in the task is brought to the
					// front rather than a new one being started.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("url", target);
					intent.putExtra("landscape", activity.mLandscape);
					activity.startActivity(intent);
				}
			});
		}
		
		@JavascriptInterface
		public void closeNoticeBrowser() {
			this.handler.post(new Runnable() {
				public void run() {
					Utility.logIAP(TAG, "closeNoticeBrowser");		
					// Closing only finishes this activity, so any notice below it in the stack
					// shows again.
					activity.finish();
				}
			});
		}
	}
}
