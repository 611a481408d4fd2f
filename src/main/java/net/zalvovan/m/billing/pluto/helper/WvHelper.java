/*
 * Hosts a WebView inside a rounded, bordered LinearLayout to run a web payment flow and reports
 * its progress through WvHelperListener. A caller first calls init, which builds the view tree and
 * resets state, then starts a flow with requestWithUrl or one of the purchaseWith methods, each of
 * which records the requested URL as the base URL. The nested WebViewClient shows a progress
 * dialog while a page loads. When a page finishes, it matches the page URL by case-insensitive
 * prefix against the base, complete and error URLs to pick the listener callback. dispose sets a
 * finished flag that makes later requests fail with INITIALIZE_FAIL and stops the page-finished
 * and error callbacks from reaching the listener.
 */
package net.zalvovan.m.billing.pluto.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.Map;

import net.zalvovan.m.billing.pluto.helper.WvHelperListener.WvHelperResponse;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class WvHelper extends LinearLayout {

	private static final String LOADING = "Loading...";
	private static final int BTN_WIDTH = 60;
	private static final int BTN_HEIGHT = 60;
	
	private static final String TAG = "WvHelper";
	
	private Activity mActivity;
	private Context mContext;
	private Paint mInner;
	private Paint mBorder;
	private String mLoadingDisplayMsg = LOADING;
	
	private ProgressDialog mLoading;
	private Button mButton;
	
	/**
	 * Receives every outcome; it is set only by init, so calling a request method before init has
	 * nothing to report to.
	 */
	WvHelperListener mListener;
	WebView mWebview;
	/**
	 * URL of the latest request, without any query string; onPageFinished compares loaded pages
	 * against it to detect the first load of the flow.
	 */
	String mBaseUrl;
	String mErrorUrl;
	String mCompleteUrl;
	
	/**
	 * True after dispose; the request methods refuse to load, and onPageFinished and
	 * onReceivedError return before calling the listener.
	 */
	private boolean mFinished;
	/**
	 * Becomes true the first time a page matching mBaseUrl finishes, so onInitialize fires once
	 * per init.
	 */
	private boolean mInited;
	
	/**
	 * Constructor.
	 * 
	 * @param context Current activity context.
	 */
	public WvHelper(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context Current activity context.
	 * @param attrs Attributes from XML template.
	 */
	public WvHelper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context Current activity context.
	 * @param attrs Attributes from XML template.
	 * @param defStyle Default style.
	 */
	public WvHelper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * Init for rolling WebView layout.
	 *  
	 * @param activity current activity object.
	 * @param listener Callback interface
	 * @param errorUrl url when payment is failed.
	 * @param completeUrl url when payment is successful.
	 */
	public void init(Activity activity, WvHelperListener listener, String errorUrl, String completeUrl) {
		mActivity = activity;
		mListener = listener;
		mErrorUrl = errorUrl;
		mCompleteUrl = completeUrl;
		
		// Builds the paints, the inner layout and the WebView; mWebview is null until this runs,
		// so the other public methods depend on init having been called.
		viewCreate();
		// Clearing both flags lets requests through again and arms the one-time onInitialize
		// check.
		setInited(false);
		setFinished(false);
	}
	
	/**
	 * Dismisses any visible progress dialog and hides the WebView without destroying it; setting
	 * the finished flag first blocks the listener calls from later page events.
	 */
	public void dispose() {
		setFinished(true);
		if (mLoading != null) {
			if (mLoading.isShowing()) {
				stopLoading();
			}
		}
		mWebview.setVisibility(View.INVISIBLE);
	}
	
	public void setUrl(String errorUrl, String completeUrl) {
		mErrorUrl = errorUrl;
		mCompleteUrl = completeUrl;
	}
	
	/**
	 * Change loading message.
	 * 
	 * @param text new text for loading message.
	 */
	public void changeLodingDisplayMsg(String text) {
		mLoadingDisplayMsg = text;
	}
	
	/**
	 * Registers obj under the given JavaScript name and then turns JavaScript on, so page scripts
	 * can call into it.
	 */
	public void enableJavascriptInterface(Object obj, String classname)
	{
		mWebview.addJavascriptInterface(obj, classname);
		mWebview.getSettings().setJavaScriptEnabled(true);
	}
	
	public void execJavaScript(String funcName, String argument) {
		// Escape the argument so it stays inside the single-quoted JavaScript string literal
		String escaped = argument == null ? null
				: argument.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// Builds a call with the argument as one quoted string, e.g. funcName "show" and argument
		// it's give show( 'it\'s' ), which is then run through a javascript: URL.
		String exeFunc = String.format("%s( '%s' )",funcName, escaped);
		
		mWebview.loadUrl("javascript:"+exeFunc);
	}
	
	/**
	 * Drawing rounded rect layout.
	 * 
	 * @see android.view.View#dispatchDraw(android.graphics.Canvas)
	 * @see android.graphics.RectF
	 * @see android.graphics.Canvas
	 * 
	 * @param canvas java graphic object.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Fills the measured bounds with a grey rounded rectangle of radius 5, strokes a 2-pixel
		// white border over the same shape, and only then draws the children so they appear on
		// top.
		RectF rcBorder = new RectF();
		
		rcBorder.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(rcBorder, 5, 5, mInner);
		canvas.drawRoundRect(rcBorder, 5, 5, mBorder);
		
		super.dispatchDraw(canvas);
	}

	/**
	 * Loading the given url.
	 * 
	 * @param url URL for rolling payment.
	 */
	public void requestWithUrl( String url ) {
		if(getFinished())
		{
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if (url == null) 
		{
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		// Stored before loading so that onPageFinished, which runs later, can recognise this URL
		// as the start of the flow.
		mBaseUrl = url;
		
		mWebview.loadUrl(url);
	}
	
	/**
	 * Sending post request with post data using url.
	 * 
	 * @param url URL for post rolling payment.
	 * @param data Post data for rolling payment.
	 */
	public void purchaseWithPostData(String url, String data) {
		if(getFinished())
		{
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if (url == null || data == null) 
		{
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		mBaseUrl = url;
		
		mWebview.postUrl(url, EncodingUtils.getBytes(data, "BASE64"));
	}
	
	/**
	 * Sending post request with post data using url.
	 * 
	 * @param url URL for post rolling payment.
	 * @param data Post data for rolling payment.
	 */
	public void purchaseWithPostData(String url, Map<String, String> data) {
		if(getFinished())
		{
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if (url == null || data == null) 
		{
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		mBaseUrl = url;
		
		mWebview.postUrl(url, EncodingUtils.getBytes(makeEntity(data), "BASE64"));
	}
	
	/**
	 * Sending get request with get data using url.
	 * 
	 * @param url URL for get rolling payment.
	 * @param data Query data for rolling payment.
	 */
	public void purchaseWithGetData(String url, String data) {
		if(getFinished())
		{
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if (url == null || data == null) 
		{
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		// The base URL is recorded without the query, so a page such as u?a=1 still matches base u
		// by prefix in onPageFinished.
		mBaseUrl = url;
		
		url += "?" + data;
		
		mWebview.loadUrl(url);
	}
	
	/**
	 * Sending get request with get data using url.
	 * 
	 * @param url URL for get rolling payment.
	 * @param data Query data for rolling payment.
	 */
	public void purchaseWithGetData(String url, Map<String, String> data) {
		
		if(getFinished())
		{
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if (url == null || data == null) 
		{
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		mBaseUrl = url;
		
		url += "?" + makeEntity(data);
		
		mWebview.loadUrl(url);
	}
	
	/**
	 * Joins the entries in the map's iteration order as name=value pairs, each followed by an
	 * ampersand; for example a mapped to 1 and b mapped to null give a=1&b=&. A null map gives
	 * null, though every caller has already rejected that case.
	 */
	private String makeEntity(Map<String, String> data) {
		if (data != null) {
			Iterator<String> it = data.keySet().iterator();
			String key = "";
			String value = "";
			String entity = "";
			
			while (it.hasNext()) {
				key = it.next();
				value = data.get(key);
				
				// Null and empty values both become an empty string, so the key is still sent, as
				// b= rather than as a bare name.
				if (value == null || value.length() <= 0) {
					value = "";
				}
				entity += new BasicNameValuePair(key, value).toString() + "&";
			}
			
			Log.d(TAG, "entity : " + entity);
			return entity;
		} else {
			return null;
		}
	}
	
	private void viewCreate() {
		// Asks the activity window to drop its title bar; Android accepts this only before the
		// window's content has been set.
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mInner = new Paint();
		mInner.setARGB(255, 75, 75, 75);
		mInner.setAntiAlias(true);
		
		mBorder = new Paint();
		mBorder.setARGB(255, 255, 255, 255);
		mBorder.setAntiAlias(true);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(2);
		
		// Pushes the inner layout to the bottom of this view.
		setGravity(Gravity.BOTTOM);
		
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(VERTICAL);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT));
		
		createWebView(layout);
		
		addView(layout);
	}
	
	@SuppressWarnings("unused")
	private void createExitButton(LinearLayout parent) {
		mButton = new Button(mContext);
		mButton.setLayoutParams(new RelativeLayout.LayoutParams(
				BTN_WIDTH, BTN_HEIGHT));
		mButton.setText("X");
		mButton.setTextSize(10);
		mButton.setWidth(BTN_WIDTH);
		mButton.setHeight(BTN_HEIGHT);
		mButton.setGravity(Gravity.CENTER);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebview.stopLoading();
				mListener.onPaymentError(WvHelperResponse.PAYMENT_CANCEL, null);
			}
		});
		parent.addView(mButton);
	}
	
	private void createWebView(LinearLayout parent) {
		mWebview = new WebView(mContext);
		mWebview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT));
		
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setUseWideViewPort(false);
		
		mWebview.setVerticalScrollBarEnabled(true);
		mWebview.setVerticalScrollbarOverlay(true);
		
		mWebview.setWebViewClient(new RollingWebViewClient());
		mWebview.setWebChromeClient(new RollingWebChromeClient());
	
		parent.addView(mWebview);
		mWebview.requestFocus();
	}
	
	/**
	 * Creates a fresh dialog on each call and keeps only the newest one in mLoading; a back press
	 * cannot dismiss it because it is not cancelable.
	 */
	final void startLoading() {
		mLoading = new ProgressDialog(mContext);
		mLoading.setTitle("");
		mLoading.setMessage(mLoadingDisplayMsg);
		mLoading.setIndeterminate(true);
		mLoading.setCancelable(false);
		mLoading.show();
	}
	
	final void stopLoading() {
		if (mLoading != null) {
			if (mLoading.isShowing()) {
				mLoading.dismiss();
			}
		}
	}

	final boolean getFinished() {
		return mFinished;
	}
	
	private void setFinished(boolean isFinished) {
		mFinished = isFinished;
	}
	
	final boolean getInited() {
		return mInited;
	}
	
	final void setInited(boolean isInit) {
		mInited = isInit;
	}

	public class RollingWebViewClient extends WebViewClient {

		public RollingWebViewClient() {
			super();
		}

		/**
		 * Loads every navigation in this same WebView instead of passing it to another app;
		 * returning true tells the WebView the load was handled here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
		{
			// Cancelling the handler aborts a load whose certificate check failed; the page does
			// not continue.
			handler.cancel();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			
			super.onLoadResource(view, url);
			
			Log.d("WvHelper","onLoadResource : " + url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			Log.d("WvHelper","onPageStarted : " + url);
			
			// The old dialog is dismissed first because startLoading overwrites mLoading, which
			// would otherwise leave the earlier dialog showing with no reference to close it.
			stopLoading();
			startLoading();
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			Log.d("WvHelper","onPageFinished : " + mBaseUrl + "/" + url);
			
			stopLoading();
			
			if(getFinished())
			{
				return;
			}
			
			// Sent for every finished page, before and independently of the base, complete and
			// error checks below.
			mListener.onPaymentFinish(WvHelperResponse.NORMAL_OK,url);
			
			try {
				// Checks are tried in order and at most one fires: the base URL only until
				// initialised, then the complete URL, then the error URL. For example, a base of
				// abc matches a page ABCdef because the first three characters are compared
				// ignoring case.
				if(!getInited() && mBaseUrl != null 
						&& url.length() >= mBaseUrl.length()
						&& url.substring(0,mBaseUrl.length()).equalsIgnoreCase(mBaseUrl))
				{
					// Marks the flow started so later loads of the base URL fall through to the
					// complete and error checks.
					setInited(true);
					stopLoading();
					mListener.onInitialize(WvHelperResponse.RESPONSE_OK,url);
				} 
				else if (mCompleteUrl != null 
						&& url.length() >= mCompleteUrl.length()
						&& url.substring(0,mCompleteUrl.length()).equalsIgnoreCase(mCompleteUrl))
				{
					// Halts any further loading once the completion page is reached, before the
					// listener is told of success.
					mWebview.stopLoading();
					mListener.onPaymentComplete(WvHelperResponse.RESPONSE_OK,url);
				}
				else if (mErrorUrl != null 
						&& url.length() >= mErrorUrl.length()
						&& url.substring(0,mErrorUrl.length()).equalsIgnoreCase(mErrorUrl))
				{
					mWebview.stopLoading();
					mListener.onPaymentError(WvHelperResponse.PAYMENT_FAIL,url);
				}
			} 
			catch (Exception e) 
			{
				// An exception thrown here or by the listener is only printed, so the WebView's
				// callback returns normally.
				e.printStackTrace();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			Log.d("WvHelper","onReceivedError : " + description);
			
			stopLoading();
			
			if(getFinished())
			{
				return;
			}
			
			// The failing URL goes to the listener with PROTOCOL_ERROR; the dialog was dismissed
			// first, so it never stays up after an error.
			mListener.onPaymentError(WvHelperResponse.PROTOCOL_ERROR, failingUrl);
		}
		
	}

	public class RollingWebChromeClient extends WebChromeClient 
	{
		public RollingWebChromeClient()
		{
			super();
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			
			// The page's script stays blocked until the JsResult is confirmed, or cancelled when
			// the dialog is.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	        builder.setIcon(android.R.drawable.ic_dialog_alert);
	        builder.setTitle("");
	        builder.setMessage(message);
	        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {
	                result.confirm();
	            }
	        });
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
				public void onCancel(DialogInterface dialog) {
	                result.cancel();
	            }
	        });
	        builder.show();
	        
			// Returning true tells the WebView that this client shows the alert and will settle
			// the JsResult itself.
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			
			// Cancel and dismissing the dialog both cancel the result, which the page sees as
			// false from confirm(); only OK confirms and returns true to the page.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	        builder.setIcon(android.R.drawable.ic_dialog_alert);
	        builder.setTitle("");
	        builder.setMessage(message);
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {
	                result.cancel();
	            }
	        });
	        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
				public void onCancel(DialogInterface dialog) {
	                result.cancel();
	            }
	        });
	        builder.show();
	        
	        return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			super.onProgressChanged(view, newProgress);
		}
	}
}
