/*
 * Shows a web page inside a dialog, keeping links to the start URL's host inside the WebView and
 * handing links to other hosts to an outside viewer. onCreate inflates the layout and finds the
 * views before the WebView is configured and starts loading, so the page callbacks find the
 * buttons, title and error view already set. The WebViewClient drives the progress bar, title,
 * back button and error view from page events, with isError carrying a failure from
 * onReceivedError to onPageFinished. File picks requested by the page go through FileUploader, and
 * the picked Uri returns through onActivityResult to whichever callback was stored.
 */
package com.zalvovan.uiview.cafe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.FileUploader;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class CafeDialog extends ZalvovanDialog {
	private final String TAG = "CafeDialog";
	/**
	 * Request code given to FileUploader; onActivityResult ignores results carrying any other
	 * code.
	 */
	private static final int CAFE_RESULT_CODE = 50414;

	/**
	 * Set by onReceivedError and read in onPageFinished. It is cleared on each in-site navigation
	 * and on a tap of the error view so that a retry can show the page again.
	 */
	boolean isError = false;
	String cafeUrl;
	Activity activity;
	WebView webView;
	Button backpressedButton;
	private ProgressBar progressBar;
	private Button closeButton;
	TextView titleTextView;
	View errorView;
	private View strokeView;

	FileUploader fileUploader;
	/**
	 * Pending chooser callbacks for the older single-Uri API and the array API. Each is cleared
	 * once answered, and their state decides where onActivityResult delivers a result.
	 */
	ValueCallback<Uri> valueCallback;
	ValueCallback<Uri[]> valueCallbackForLollipop;

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted : " + url);
			setProgressBar(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		private void setTitle(WebView view) {
			if (view == null) {
				Log.w(TAG, "webView is null");
				return;
			}

			if (titleTextView == null) {
				Log.w(TAG, "titleTextView is null");
				return;
			}

			String title = getWebViewTitle(view);
			titleTextView.setText(title);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v(TAG, "shouldOverrideUrlLoading : " + url);
			// Clears any earlier failure so the next onPageFinished judges only the new load.
			// TextUtils.equals below also treats two null hosts as equal.
			isError = false;
			// A page of another site opens outside the app, away from the native bridge.
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(cafeUrl).getHost())) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true stops the WebView from loading the foreign URL itself, even when
				// no activity could open it.
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished : " + url);
			setTitle(view);
			setProgressBar(View.GONE);

			// On failure the page is hidden and the error view shown; tapping that view reloads
			// the page.
			if (isError) {
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.GONE);
			} else {
				// A URL containing cafeUrl, for example cafeUrl plus a query string, counts as the
				// start page and never shows the back button. Otherwise the button appears only
				// when the WebView has history to return to.
				if (url.contains(cafeUrl)) {
					backpressedButton.setVisibility(View.GONE);
				} else {
					if (webView.canGoBack()) {
						backpressedButton.setVisibility(View.VISIBLE);
					} else {
						backpressedButton.setVisibility(View.GONE);
					}
				}
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.w(TAG, "onReceivedError : " + cafeUrl);
			// Only records the failure; the views change in the onPageFinished that follows.
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			Log.v(TAG, "onShowFileChooser");
			// Keeping the callback lets onActivityResult answer it later. The WebView expects that
			// answer, with null when nothing was picked, before it will open another chooser.
			valueCallbackForLollipop = filePathCallback;
			fileUploader.openSelectImage();
			return true;
		}

		// These overloads are not overrides; older WebView builds look them up by signature. Each
		// one stores the single-Uri callback and opens the same image picker.
		public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
			Log.v(TAG, "openFileChooser For Android < 3.0");
			valueCallback = uploadMsg;
			fileUploader.openSelectImage();
		}

		public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
			Log.v(TAG, "openFileChooser For For Android 3.0+");
			valueCallback = uploadMsg;
			fileUploader.openSelectImage();
		}

		public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {
			Log.v(TAG, "openFileChooser For For Android 4.1+");
			valueCallback = uploadMsg;
			fileUploader.openSelectImage();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
			// Returning true means this code owns the JsResult, so every path must confirm or
			// cancel it or the page script stays blocked. When no live activity can host a dialog,
			// the result is cancelled at once.
			if (activity == null) {
				Log.w(TAG, "onJsAlert. activity is null");
				result.cancel();
			} else if (activity.isFinishing()) {
				Log.w(TAG, "onJsAlert. activity is finishing");
				result.cancel();
			} else {
                new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, 
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                }
                })
                .setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                }
                }).create().show();
			}
            return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Unlike onJsAlert, the Cancel button also cancels the result, so the script's
			// confirm() returns false for both Cancel and back-dismissal.
			if (activity == null) {
				Log.w(TAG, "onJsConfirm. activity is null");
				result.cancel();
			} else if (activity.isFinishing()) {
				Log.w(TAG, "onJsConfirm. activity is finishing");
				result.cancel();
			} else {
                new AlertDialog.Builder(activity)
        		    .setMessage(message)
        		    .setPositiveButton(android.R.string.ok,
        		    new AlertDialog.OnClickListener() {
        		    	public void onClick(DialogInterface dialog, int which) {
						result.confirm();
        	    }
        		    })
        		    .setNegativeButton(android.R.string.cancel,
        		    new AlertDialog.OnClickListener() {
        		    	public void onClick(DialogInterface dialog, int which) {
                    	result.cancel();
        	    }
        		    })
        		    .setOnCancelListener(
        		    new DialogInterface.OnCancelListener() {
        		    	public void onCancel(DialogInterface dialog) {
                    	result.cancel();
        	    }
        		    }).create().show();
    }
		return true;
		}
	};

	final String getWebViewTitle(WebView webView) {
		String reTitle;
		String title = webView.getTitle();

		if (TextUtils.isEmpty(title)) {
			reTitle = "";
		} else {
			if (title.contains("://") || title.length() > 50) {
				reTitle = "";
			} else {
				reTitle = title;
			}
		}

		return reTitle;
	}

	private void initStrokeView() {
		strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_stroke_view"));

		if (strokeView == null)
			Log.w(TAG, "nm_cafe_stroke_view is not found. nm_cafe_view.xml is modified?");
	}

	private void initBackPressedButton() {
		backpressedButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_backpressed"));

		// The back button, close button and WebView are required and end the dialog setup with an
		// Error if missing. The other views only log a warning and are null-checked where they are
		// used.
		if (backpressedButton == null)
			throw new Error("nm_cafe_view_backpressed is not found. nm_cafe_view.xml is modified?");

		backpressedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : backpressedButton");
				if (webView != null) {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
			}
		});
	}

	private void initCloseButton() {
		closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_close"));

		if (closeButton == null)
			throw new Error("nm_cafe_view_close is not found. nm_cafe_view.xml is modified?");

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : closeButton");
				// Dismisses the whole dialog directly, unlike the system back key, which first
				// walks back through web history.
				dismiss();
			}
		});
	}

	final void setProgressBar(int value) {
		if (progressBar == null)
			Log.w(TAG, "progressBar is null");
		else
			progressBar.setVisibility(value);
	}

	private void initProgressBar() {
		progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_progressbar"));

		if (progressBar == null)
			Log.w(TAG, "nm_cafe_view_progressbar is not found. nm_cafe_view.xml is modified?");
	}

	private void initTitleTextView() {
		titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_title"));

		if (titleTextView == null)
			Log.w(TAG, "nm_cafe_view_title is not found. nm_cafe_view.xml is modified?");
	}

	private void initErrorView() {
		errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_error_layout"));

		if (errorView == null)
			Log.w(TAG, "nm_cafe_view_error_layout is not found. nm_cafe_view.xml is modified?");
		else
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v(TAG, "errorView click");
					isError = false;
					if (webView != null)
						webView.reload();
				}
			});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_webview"));

		if (webView == null)
			throw new Error("nm_cafe_view_webview is not found. nm_cafe_view.xml is modified?");

		// The uploader must exist before the chrome client is attached, because the chooser
		// callbacks call it directly.
		fileUploader = new FileUploader(activity, webView, CAFE_RESULT_CODE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportMultipleWindows( true );
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			webView.getSettings().setTextZoom(100);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// Exposes the uploader to page scripts under the name "ZalvovanS". It is added before
		// loadUrl so that the first page already sees it.
		webView.addJavascriptInterface(fileUploader, "ZalvovanS");
		// Loading starts here; every view the page callbacks use was initialised earlier in
		// onCreate.
		webView.loadUrl(cafeUrl);
	}

	/**
	 * Only stores the arguments; views and the WebView are set up in onCreate, when the dialog is
	 * first shown.
	 */
	public CafeDialog(Activity activity, int theme, String cafeUrl){
		super(activity, theme);
		this.cafeUrl = cafeUrl;
		this.activity = activity;
		Log.d(TAG, "FreeChargeDialog params\nurl : " + cafeUrl + "\ncafeUrl : " + cafeUrl + "\nactivity : " + activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before the init methods, since each one looks up its view in
		// this layout.
		setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_cafe_view"));

		CookieManager cookieManager = CookieManager.getInstance();
		Log.d(TAG, "cookie : " + cookieManager.getCookie(cafeUrl));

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
		// Back first steps through web history and closes the dialog only when there is none left.
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
				return;
			}
		}

		super.onBackPressed();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAFE_RESULT_CODE) {
			// With no WebView chooser pending, the pick was started by FileUploader itself, so the
			// picked Uri goes to executeUpload instead of a callback.
			if (fileUploader != null && valueCallback == null && valueCallbackForLollipop == null) {
				if (data == null) {
					Log.w(TAG, "data is null");
					return;
				} else {
					Uri uri = data.getData();
					fileUploader.executeUpload(uri);
				}
			}

			// A null data Intent answers with null and returns here, which skips the
			// array-callback block below.
			if (valueCallback != null) {
				if (data == null) {
					valueCallback.onReceiveValue(null);
					valueCallback = null;
					Log.w(TAG, "data is null");
					return;
				} else {
					Uri uri = null;
					// A non-OK result code yields a null Uri even when data is present, so a
					// cancelled pick still answers the callback.
					if (data != null && resultCode == Activity.RESULT_OK)
						uri = data.getData();

					valueCallback.onReceiveValue(uri);
					valueCallback = null;
				}
			}

			if (valueCallbackForLollipop != null) {
				if (data == null) {
					valueCallbackForLollipop.onReceiveValue(null);
					valueCallbackForLollipop = null;
					Log.w(TAG, "data is null");
				} else {
					Uri uri = null;
					if (data != null && resultCode == Activity.RESULT_OK)
						uri = data.getData();
					// The array API expects a one-element array for a single pick and null when
					// nothing was picked. For example, RESULT_CANCELED gives a null uri, which
					// becomes a null array.
					Uri[] result = uri == null ? null : new Uri[] { uri };

					valueCallbackForLollipop.onReceiveValue(result);
					valueCallbackForLollipop = null;
				}
			}
		}
	}

}
