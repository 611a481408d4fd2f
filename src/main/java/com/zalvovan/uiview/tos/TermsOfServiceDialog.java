/*
 * Shows a full-screen dialog with two web pages, terms of service and personal-information
 * handling, each paired with an agree toggle. The layout is inflated for the current orientation
 * on creation and again on each configuration change, and every init step re-finds its views in
 * that layout. A section whose URL is empty is hidden and its toggle preselected, so only the
 * other must be agreed to. Each shown page has a Timer that reloads it every ten seconds until its
 * first page-finished event. Once both toggles are selected, agreement is recorded for the current
 * player, a toast is shown for country code KR, and the dialog closes.
 */
package com.zalvovan.uiview.tos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TermsOfServiceDialog extends ZalvovanDialog {
	static final String TAG = TermsOfServiceDialog.class.getName();

	/**
	 * Tags set on each WebView so the shared webViewClient can tell them apart.
	 */
	private final String TERMS_WEBVIEW_TAG = "TERMS_WEBVIEW_TAG";
	private final String PERSONAL_WEBVIEW_TAG = "PERSONAL_WEBVIEW_TAG";
    /**
     * Passed as the Toast duration; 1 is Toast.LENGTH_LONG.
     */
    private final int TERMS_OF_SERVICE_TOAST_TIME = 1;

	Activity activity;
	private ProgressBar termsProgressBar;
	private ProgressBar personalProgressBar;
	private LinearLayout tosAgreeTotalLayout;
	private LinearLayout tosAgreeLayout;
	private LinearLayout termsAgreeLayout;
	private LinearLayout personalAgreeLayout;
	WebView termsWebView;
	WebView personalWebView;
	FrameLayout termsAgreeButtonLayout;
	FrameLayout personalAgreeButtonLayout;

	ImageView termsAgreeCheckImageView;
	ImageView personalAgreecheckImageView;
	private TextView termsAgreeTextView;
	private TextView personalAgreeTextView;
	private TextView titleTextView;
	
	/**
	 * Set by webViewClient on the UI thread and read from Timer threads, hence volatile; true
	 * stops the matching reload timer.
	 */
	volatile boolean finishTermsWebViewLoad;
	volatile boolean finishPersonalWebViewLoad;
	String personalURL;
	String termsURL;

	/**
	 * Both are set together only when both toggles are selected, just before dismiss.
	 */
	public boolean isSelectedTermsOfService;
	public boolean isSelectedPersonal;
	
	/**
	 * Null when the URL is empty or after the timer has stopped itself; replaced under the dialog
	 * lock by initTimer.
	 */
	volatile Timer personalTimer;
	volatile Timer termsTimer;
	
	public TermsOfServiceDialog(Activity activity, String termsURL, String personalURL) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		this.activity = activity;
		this.termsURL = termsURL;
		this.personalURL = personalURL;
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		adjustLayout();
	}
	
	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();
		
		adjustLayout();
	}
	
	/**
	 * Order matters: initButtonLayout must run before initLayout, which preselects the button
	 * layouts, and initTimer before initWebView, which schedules on the timers. Because views are
	 * re-found from the new content view, all fields point at the current layout after a rotation.
	 */
	private void adjustLayout() {
		Context applicationContext = activity.getApplicationContext();
		int orientation = applicationContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(Utils.getResourceId(applicationContext, "layout", "nm_tos_portrait"));
		} else {
			setContentView(Utils.getResourceId(applicationContext, "layout", "nm_tos_landscape"));
		}
		
		initTimer();
		initTitleTextView();
		initButtonLayout();
		initButton();
		initLayout();
		initProgressBar();
		initWebView();
	}

	/**
	 * Cancels any timers from a previous layout so their tasks stop reloading old views, then
	 * makes fresh ones for non-empty URLs; synchronized to match the lock the timer tasks take
	 * when clearing the fields.
	 */
	private synchronized void initTimer() {
		if (termsTimer != null) {
			termsTimer.cancel();
		}
		if (personalTimer != null) {
			personalTimer.cancel();
		}
		if (!TextUtils.isEmpty(termsURL)) {
			termsTimer = new Timer();
		}
		
		if (!TextUtils.isEmpty(personalURL)) {
			personalTimer = new Timer();
		}
	}

	private void initLayout() {
		tosAgreeTotalLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_total_layout"));
		tosAgreeLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_layout"));
		termsAgreeLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_layout"));
		personalAgreeLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_layout"));
		
		// Preselecting the hidden section's toggle lets checkAllAgree pass once the remaining
		// toggle is tapped.
		if (true == TextUtils.isEmpty(termsURL)) {
			termsAgreeLayout.setVisibility(View.GONE);
			termsAgreeButtonLayout.setSelected(true);
			termsTimer = null;
		}
		
		if (true == TextUtils.isEmpty(personalURL)) {
			personalAgreeLayout.setVisibility(View.GONE);
			personalAgreeButtonLayout.setSelected(true);
			personalTimer = null;
		}
		
		// With one section gone, weight sum 1 and no gravity let the remaining section take the
		// row; padding is 50 pixels on top and bottom in portrait, or on left and right in
		// landscape.
		if (true == TextUtils.isEmpty(termsURL) || true == TextUtils.isEmpty(personalURL)) {
			tosAgreeLayout.setWeightSum(1);
			tosAgreeLayout.setGravity(Gravity.NO_GRAVITY);
			int orientation = activity.getApplicationContext().getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				tosAgreeTotalLayout.setPadding(0,50,0,50);
			} else {
				tosAgreeTotalLayout.setPadding(50,0,50,0);
			}
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE; a missing progress bar
	 * is only logged.
	 */
	final void setTermsProgressBar(int resourceId) {
		if (null == termsProgressBar) {
			Log.w(TAG, "termsProgressBar is null");
			return;
		}

		termsProgressBar.setVisibility(resourceId);
	}

	final void setPersonalProgressBar(int resourceId) {
		if (null == personalProgressBar) {
			Log.w(TAG, "personalProgressBar is null");
			return;
		}

		personalProgressBar.setVisibility(resourceId);
	}
	
	private void initProgressBar() {
		termsProgressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_progressbar"));
		if(null == termsProgressBar)
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");

		personalProgressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_progressbar"));
		if(null == personalProgressBar)
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		termsWebView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_webview"));
		if(null == termsWebView) {
			// A missing WebView is fatal here, while missing progress bars or title are only
			// logged.
			throw new Error("nm_tos_terms_webview is not found. nm_tos.xml is modified?");
		}
		termsWebView.getSettings().setJavaScriptEnabled(true);
		termsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		termsWebView.getSettings().setSupportMultipleWindows(true);
		
		termsWebView.setTag(TERMS_WEBVIEW_TAG);
		termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		termsWebView.setWebViewClient(webViewClient);
		termsWebView.setWebChromeClient(webChromeClient);

		// An empty termsURL is still loaded, but no timer exists for it, so no retry follows.
		termsWebView.loadUrl(termsURL);
		
		if (termsTimer != null) {
			final Timer scheduledTermsTimer = termsTimer;
			// Runs on the Timer thread, first after 10 seconds and then every 10 seconds; while no
			// page has finished it reloads through runOnUiThread because WebView must be used on
			// the UI thread.
			termsTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (finishTermsWebViewLoad == false) {
							activity.runOnUiThread(new Runnable() {
									public void run() {
											termsWebView.loadUrl(termsURL);
									}
							});
						} else {
							// After the load finishes the timer stops itself, and the field is
							// cleared only if initTimer has not meanwhile swapped in a newer
							// timer.
							scheduledTermsTimer.cancel();
							synchronized (TermsOfServiceDialog.this) {
								if (termsTimer == scheduledTermsTimer) {
									termsTimer = null;
								}
							}
						}
					}
					
		        }, 10*1000, 10*1000);
		}
		
		personalWebView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_webview"));
		if(null == personalWebView)
		{
			throw new Error("nm_tos_personal_webview is not found. nm_tos.xml is modified?");
		}
		personalWebView.getSettings().setJavaScriptEnabled(true);
		personalWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		personalWebView.getSettings().setSupportMultipleWindows(true);
		
		personalWebView.setTag(PERSONAL_WEBVIEW_TAG);
		personalWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		personalWebView.setWebViewClient(webViewClient);
		personalWebView.setWebChromeClient(webChromeClient);

		personalWebView.loadUrl(personalURL);
		
		if (personalTimer != null) {
			final Timer scheduledPersonalTimer = personalTimer;
			// Same retry scheme as the terms timer: 10-second delay and period, reloading on the
			// UI thread until finishPersonalWebViewLoad is true.
			personalTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (finishPersonalWebViewLoad == false) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								personalWebView.loadUrl(personalURL);
							}
						});
					} else {
						scheduledPersonalTimer.cancel();
						synchronized (TermsOfServiceDialog.this) {
							if (personalTimer == scheduledPersonalTimer) {
								personalTimer = null;
							}
						}
					}
				}
				
	        }, 10*1000, 10*1000);
		}
	}
	
	/**
	 * Shared by both WebViews; any view not tagged TERMS_WEBVIEW_TAG is treated as the personal
	 * one.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
				setTermsProgressBar(View.VISIBLE);
			} else {
				setPersonalProgressBar(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Page finish hides the spinner and sets the load flag that ends the reload timer.
			if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
				setTermsProgressBar(View.GONE);
				finishTermsWebViewLoad = true;
			} else {
				setPersonalProgressBar(View.GONE);
				finishPersonalWebViewLoad = true;
			}
			super.onPageFinished(view, url);
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {};
	
	private void initTitleTextView() {
		titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_title"));
		if(null == titleTextView)
			Log.w(TAG, "nm_termsOfService_view_title is not found. nm_tos_view.xml is modified?");
		else
		{
			int titleStringResourceId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_title");
			String titleString = activity.getApplicationContext().getResources().getString(titleStringResourceId);
			titleTextView.setText(titleString);
		}
	}
	
	private void initButtonLayout() {
		termsAgreeButtonLayout = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_button_layout"));
		personalAgreeButtonLayout = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_button_layout"));
		
		termsAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "termsAgreeButtonLayout click");
				// Each tap flips the selected state and swaps the check image between the plain
				// and pressed drawables, then checks whether both toggles are now selected.
				if (true == termsAgreeButtonLayout.isSelected()) {
					int tosAgreeCheckDrawableId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					termsAgreeCheckImageView.setBackgroundResource(tosAgreeCheckDrawableId);
					termsAgreeButtonLayout.setSelected(false);
				} else {
					int tosAgreeCheckDrawableId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					termsAgreeCheckImageView.setBackgroundResource(tosAgreeCheckDrawableId);
					termsAgreeButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
		});
		
		// Same toggle as for terms, acting on the personal check image.
		personalAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (true == personalAgreeButtonLayout.isSelected()) {
					int tosAgreeCheckDrawableId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					personalAgreecheckImageView.setBackgroundResource(tosAgreeCheckDrawableId);
					personalAgreeButtonLayout.setSelected(false);
				} else {
					int tosAgreeCheckDrawableId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					personalAgreecheckImageView.setBackgroundResource(tosAgreeCheckDrawableId);
					personalAgreeButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
		});
	}
	
	/**
	 * Both toggles share the accept text from nm_terms_of_service_accept.
	 */
	private void initButton() {
		termsAgreeCheckImageView = (ImageView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_imageview"));
		personalAgreecheckImageView = (ImageView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_imageview"));
		
		
		termsAgreeTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_textview"));
		int acceptStringResourceId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_accept");
		String acceptString = activity.getApplicationContext().getResources().getString(acceptStringResourceId);
		
		termsAgreeTextView.setText(acceptString);
		
		personalAgreeTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_textview"));
		personalAgreeTextView.setText(acceptString);
	}
	
	/**
	 * Runs after every toggle; with both selected it records agreement via SessionDataManager
	 * under the current player ID, then dismisses.
	 */
	final void checkAllAgree() {
		if (true == termsAgreeButtonLayout.isSelected()
			&& true == personalAgreeButtonLayout.isSelected()) {
			isSelectedTermsOfService = true;
			isSelectedPersonal = true;
			String pid = SessionImpl.getInstance().getPlayerID();
			SessionDataManager.setAgreeTermsOfService(activity, pid);

			// For country code KR only, a Korean toast names the app label and today's date before
			// the dialog closes.
			if (SessionImpl.getInstance().getCountryCode().equals("KR")) {
				int stringId = activity.getApplicationInfo().labelRes;
				String appName = activity.getString(stringId);

				Toast.makeText(activity, "[ " + appName + " ] " + getCurrentTime() + " 푸시 알림 수신 동의가 처리되었습니다.",
						TERMS_OF_SERVICE_TOAST_TIME).show();
			}
			dismiss();
		}
	}

	private String getCurrentTime(){
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// Formats with the default locale, giving year, month and day separated by a dot and
		// space.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd");
		String formatDate = sdf.format(date);
		return formatDate;
	}
}
