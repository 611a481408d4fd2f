/*
 * Shows a coupon web page inside a dialog, framed by a back button, a close button, a title, a
 * progress bar, an error view and a colored border. onCreate inflates the layout, looks up the
 * views, and then initWebView starts loading the events page under couponUrl. The WebViewClient
 * intercepts special links: run links open a run-or-install prompt, reward links notify the
 * listener and may forward to the URL after "action=", and coupon-input links pass clipboard text
 * to the page. The isError and isMainUrl flags are shared between the page callbacks, the back
 * button and onBackPressed.
 */
package com.zalvovan.uiview.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

/**
 * 쿠폰 Dialog 
 */
public class CouponDialog extends ZalvovanDialog {
	/**
	 * Both casings are listed because the contains() checks below are case-sensitive.
	 */
	private final String REWARD_STRING_1 = "http://receiverewardok";
	private final String REWARD_STRING_2 = "http://receiveRewardOk";
	public static final String couponUri = "/coupon/events";
	private final String couponLogsUri = "/coupon/logs";
	/**
	 * Everything after the first occurrence of this marker is treated as the follow-up URL.
	 */
	private final String ACTION_STRING = "action=";
	public static final String RUN_URL = "run://";
	public static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

	private final String TAG = "FreeChargeDialog";

	String couponUrl;
	String gameInfoUrl;
	Activity activity;
	UIViewListener uiViewListener;

	private Button backpressedButton;
	private Button closeButton;
	private ProgressBar progressBar;
	WebView webView;
	View errorView;
	TextView titleTextView;
	private View strokeView;

	/**
	 * Cleared at every onPageStarted, set by onReceivedError, and read in onPageFinished to choose
	 * between the page and the error view.
	 */
	boolean isError = false;
	/**
	 * True only when the last page that finished without an error was exactly couponUrl plus
	 * couponUri.
	 */
	boolean isMainUrl = false;

	/**
	 * @param activity
	 *            activity context
	 * @param theme
	 *            dialog 테마
	 * @param couponUrl
	 *            쿠폰 url
	 * @param gameInfoUrl
	 *            게임 정보 api 주소
	 * @param showViewListener
	 *            응답 callback 객체
	 */
	public CouponDialog(Activity activity, int theme, String couponUrl, String gameInfoUrl, UIViewListener showViewListener) {
		super(activity, theme);
		this.couponUrl = couponUrl;
		this.gameInfoUrl = gameInfoUrl;
		this.activity = activity;
		this.uiViewListener = showViewListener;
		Log.d(TAG, "CouponDialog params\nurl : " + couponUrl + "\ngameInfoUrl : " + gameInfoUrl + "\nactivity : " + activity + "\nshowViewListener : " + showViewListener);
	}

	/**
	 * On the main events page the button opens the logs page. On any other page it returns to the
	 * events page, but only when the WebView has history to go back through.
	 */
	private void initBackPressedButton() {
		backpressedButton = (Button) this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_backpressed"));
		if (backpressedButton == null) {
			// The button is required, so a layout without it fails at creation instead of later.
			throw new Error("nm_coupon_view_backpressed is not found. nm_coupon_view.xml is modified?");
		}
		backpressedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "User Click : backpressedButton");
				if (isMainUrl == true) {
					if (webView == null) {
						Log.e(TAG, "webView is null");
						return;
					} else {
						webView.loadUrl(couponUrl + couponLogsUri);
					}
				} else {
					if (webView == null) {
						return;
					} else {
						if (webView.canGoBack() == true) {
							webView.loadUrl(couponUrl + couponUri);
						}
					}
				}
			}
		});
	}

	/**
	 * The button is hidden on the main page and shown everywhere else.
	 */
	final void setBackPressButtonDrawable(boolean isMainUri) {
		if (backpressedButton == null) {
			Log.e(TAG, "backpressedButton is null");
			return;
		}
		
		if (isMainUri == true) {
			backpressedButton.setVisibility(View.GONE);
		} else {
			backpressedButton.setVisibility(View.VISIBLE);
		}
	}

	private void initCloseButton() {
		closeButton = (Button) this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_close"));
		if (closeButton == null) {
			throw new Error("nm_coupon_view_close is not found. nm_coupon_view.xml is modified?");
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "User Click : closeButton");
				CouponDialog.this.dismiss();
			}
		});
	}

	/**
	 * The progress bar is optional in the layout, so a missing one is tolerated here.
	 */
	final void setProgressBar(final int visibility) {
		if (progressBar == null) {
			Log.w(TAG, "progressBar is null");
			return;
		}
		progressBar.setVisibility(visibility);
	}

	private void initProgressBar() {
		progressBar = (ProgressBar) this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_progressbar"));
		if (progressBar == null) {
			Log.w(TAG, "nm_coupon_view_progressbar is not found. nm_coupon_view.xml is modified?");
		}
	}

	private void initTitleTextView() {
		titleTextView = (TextView) this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_title"));
		if (titleTextView == null) {
			Log.w(TAG, "nm_coupon_view_title is not found. nm_coupon_view.xml is modified?");
		}
	}

	private void initErrorView() {
		errorView = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_error_layout"));
		if (errorView == null) {
			Log.w(TAG, "nm_coupon_view_error_layout is not found. nm_coupon_view.xml is modified?");
		}
	}
	
	private void initStrokeView() {
		strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_stroke_view"));
		if (strokeView == null) {
			Log.w(TAG, "nm_coupon_stroke_view is not found. nm_coupon_view.xml is modified?");
			return;
		}

		// The border color comes from the session, and "#FFCC00" is used when it is empty.
		String strokeColor = SessionImpl.getInstance().getUrl("strokeColor");
		if (TextUtils.isEmpty(strokeColor)) {
			strokeColor = "#FFCC00";
		}
		// If the value cannot be parsed, the exception is only printed and the view keeps its
		// layout background.
		try {
			int parseColor = Color.parseColor(strokeColor);
			strokeView.setBackgroundColor(parseColor);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * webView setting - javaScript enabled<br>
	 * plugin state = ON <br>
	 * supportMutiplewindows = true<br>
	 * webviewClient setting
	 * 
	 * @see WebViewClient
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_webview"));
		if (webView == null) {
			// The web view is required, like the back button, so its absence is fatal.
			throw new Error("nm_coupon_view_backpressed is not found. nm_coupon_view.xml is modified?");
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportMultipleWindows(true);
		// Pins text zoom at 100 percent so the system font size does not rescale the page. This
		// runs only on SDK levels above 14.
		if (Build.VERSION.SDK_INT > 14) {
			webView.getSettings().setTextZoom(100);
		}
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);

		// This first load is what makes the page callbacks below start firing.
		webView.loadUrl(couponUrl + couponUri);
	}
	
	WebViewClient webViewClient = new WebViewClient() {
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			Log.v(TAG, "onPageStarted : " + url);
			setProgressBar(View.VISIBLE);
			isError = false;

			// Below SDK 11, reward URLs are also handled at page start. When an action URL is
			// present, the method returns early and skips the default handling.
			if (Build.VERSION.SDK_INT < 11) {
				if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
					Log.d(TAG, "showViewListener. onRewarded");
					if (uiViewListener != null) {
						Log.d(TAG, "showViewListener. onRewarded");
						uiViewListener.onRewarded();
					}
					int index = url.indexOf(ACTION_STRING);
					if (index > -1) {
						int actionIndex = url.indexOf(ACTION_STRING) + ACTION_STRING.length();
						String actionUrl = url.substring(actionIndex);
						Log.d("shouldOverrideUrlLoading - substring", actionUrl);
						if (URLUtil.isNetworkUrl(actionUrl)) {
							view.loadUrl(actionUrl);
						} else {
							Log.w(TAG, "action url is not a network url : " + actionUrl);
						}
						return;
					}
				}
			}
			super.onPageStarted(view, url, favicon);
		};

		// Does nothing if the title view is missing from the layout.
		private void setTitle(WebView view) {
			if (view == null) {
				Log.w(TAG, "webView is null");
				return;
			}

			if (titleTextView == null) {
				Log.w(TAG, "titleTextView is null");
				return;
			}
			String text = getWebViewTitle(view);

			titleTextView.setText(text);

		}

		// Returns an empty title when the page title is empty, contains "://", or is longer than
		// 50 characters.
		private String getWebViewTitle(WebView view) {
			String text = view.getTitle();
			if (TextUtils.isEmpty(text)) {
				text = "";
			} else {
				if (text.contains("://") || text.length() > 50) {
					text = "";
				}
			}

			return text;

		}

		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v(TAG, "shouldOverrideUrlLoading : " + url);
			if (url.contains(RUN_URL)) {
				Log.d(TAG, "RUN WINDOW");
				String packageName = url.substring(RUN_URL.length());
				DialogUtility.showRunorInstallGame(activity, gameInfoUrl, packageName, 0, null);
				return true;
			} else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
				Log.d(TAG, "showViewListener. onRewarded");
				if (uiViewListener != null) {
					uiViewListener.onRewarded();
				}
				// Without "action=", the reward URL falls through to the default handling at the
				// end of the method.
				int index = url.indexOf(ACTION_STRING);
				if (index > -1) {
					int actionIndex = url.indexOf(ACTION_STRING) + ACTION_STRING.length();
					String actionUrl = url.substring(actionIndex);
					Log.d("shouldOverrideUrlLoading - substring", actionUrl);
					if (URLUtil.isNetworkUrl(actionUrl)) {
						view.loadUrl(actionUrl);
					} else {
						Log.w(TAG, "action url is not a network url : " + actionUrl);
					}
					return true;
				}
			} else if (url.contains("couponInput") || url.contains("couponinput")) {
				String clipData = Utils.getClipData(activity);
				Log.v("clipData", clipData);
				if (!TextUtils.isEmpty(clipData)) {
					// clipboard text is passed as an escaped JS string literal
					view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
				} else {
					Log.w(TAG, "clipData is null or empty");
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		};

		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished : " + url);
			setTitle(view);
			setProgressBar(View.GONE);
			// After a reported error, the web view and title are hidden and the error view is
			// shown in their place.
			if (isError == true) {
				webView.setVisibility(View.GONE);

				errorView.setVisibility(View.VISIBLE);

				titleTextView.setVisibility(View.GONE);
			} else {
				// This is exact string equality, so a trailing slash or a query string counts as a
				// different page and shows the back button.
				if (url.equals(couponUrl + couponUri)) {
					isMainUrl = true;
				} else {
					isMainUrl = false;
				}
				// Updates the back button before the view is revealed, so it matches the page that
				// just loaded.
				setBackPressButtonDrawable(isMainUrl);
				webView.setVisibility(View.VISIBLE);

				errorView.setVisibility(View.GONE);

				titleTextView.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		};

		// Only raises the flag; the views are swapped in onPageFinished for the same load.
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.w(TAG, "onReceivedError : " + couponUrl);

			isError = true;

			super.onReceivedError(view, errorCode, description, failingUrl);
		};
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// When no dialog can be shown, the JsResult is cancelled so the page's alert() call
			// still returns.
			if (activity == null) {
				Log.w(TAG, "onJsAlert. activity is null");
				result.cancel();
				return true;
			}
			if (activity.isFinishing() == true) {
				Log.w(TAG, "onJsAlert. activity is finishing");
				result.cancel();
				return true;
			}
			// Tapping OK confirms the result, which lets the page script continue.
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Same guards as onJsAlert; cancelling makes the page's confirm() return false.
			if (activity == null) {
				Log.w(TAG, "onJsConfirm. activity is null");
				result.cancel();
				return true;
			}
			if (activity.isFinishing() == true) {
				Log.w(TAG, "onJsConfirm. activity is finishing");
				result.cancel();
				return true;
			}
			// OK maps to true in the page. Cancel, or dismissing the dialog with back, maps to
			// false.
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			}).create().show();

			return true;
		}
	};

	/**
	 * 쿠폰 layout 생성 및 view 초기화
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view has to be set before any of the init methods below call findViewById.
		this.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_coupon_view"));
		// The cookie is only logged as set or null; its value is never used.
		String cookie = CookieManager.getInstance().getCookie(couponUrl);
		Log.d("FreeChargeDialog", "cookie : " + (cookie != null ? "set" : "null"));
		// The views are looked up before initWebView starts loading, so the page callbacks can
		// find them. initStrokeView only colors a border, so it runs last.
		initProgressBar();
		initBackPressedButton();
		initCloseButton();
		initTitleTextView();
		initErrorView();
		initWebView();
		initStrokeView();
	}

	@Override
	public void onBackPressed() {
		// Off the main page, back returns to the events page instead of closing the dialog; on the
		// main page it closes the dialog as usual.
		if (isMainUrl == false) {
			webView.loadUrl(couponUrl + couponUri);
		} else {
			super.onBackPressed();
		}
	};

}
