/*
 * Shows a queue of promotion entries in one dialog, one at a time. Each entry is a JSON object
 * that is either a remote page loaded into its own WebView, or a cached HTML file whose img tags
 * become native ImageViews decoded from locally stored image files. The constructor filters the
 * entries by location, "do not show today" state, image presence and a heap estimate, then sorts
 * them by priority. open() validates and shows the dialog, and onCreate creates and loads a
 * WebView for each remote-page entry before displaying the last list entry. Each close() logs,
 * saves the checkbox choice and steps currentrlOrder toward index 0 through showNextWebView and
 * moveWebViewFirst; the final close cancels the dialog and notifies the listener.
 */
package com.zalvovan.uiview.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.AttributionNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.Promotion;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDialog extends ZalvovanDialog {
	static final String TAG = PromotionDialog.class.getName();
	
	private CheckBox checkBox;
	private TextView doNotShowTodayTextView;
	private Button closeWebViewButton;
	View mainView;
	
	private LinearLayout imageViewLayout;
	private FrameLayout webViewFrameLayout;
	/**
	 * Parallel to showUrls: views[i] holds the WebView for entry i when it is a remote page, and
	 * stays null for image entries, so each access checks for null.
	 */
	View[] views;
	/**
	 * Number of entries already closed. The entry on screen is showUrls.get(size - 1 -
	 * currentrlOrder), so with three entries the dialog shows index 2, then 1, then 0.
	 */
	int currentrlOrder = 0;
	/**
	 * Sorted highest priority first and consumed from the end, so the lowest priority value is
	 * displayed first.
	 */
	ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();
	JSONObject currentUrl = new JSONObject();
	/**
	 * Filled in lockstep with currentImageView by getImageViewData, so index i in both lists
	 * describes the same image; resizeImageView relies on this pairing.
	 */
	private ArrayList<Bitmap> currentBitmap = new ArrayList<Bitmap>();
	private ArrayList<ImageView> currentImageView = new ArrayList<ImageView>();
	/**
	 * URLs whose last load ended in an error; moveWebViewFirst reloads an entry's page when its
	 * URL is listed here.
	 */
	List<String> errorUrls = new ArrayList<String>();

	private int webViewLocation;
	/**
	 * Horizontal inset in pixels, also subtracted twice from the display width when sizing image
	 * views.
	 */
	private int widthMargin = 0;
	private int heightMargin = 0;
	private int displayWidth = 0;
	private int displayHeight = 0;
	
	private boolean isFullScreen = true; // mainview 가로 세로 margin 설정을 위한 변수. false일경우 cut 적용

	boolean isError = false;
	/**
	 * Set by the final close; later close calls (back press, run-dialog callback) then return true
	 * without repeating the logs or callbacks.
	 */
	private boolean closeCallbackFlag = false;
	
	/**
	 * Output of checkHeapSize, read by getImageViewData right after the check as the BitmapFactory
	 * sample size.
	 */
	private int bitmapSamplingValue = 1;
	/**
	 * Matches "http" and, because the quantifier is greedy, "https" when the s is present.
	 */
	private Pattern protocolPattern = Pattern.compile("https{0,1}");

	/**
	 * Overlay WebView used when a link on an image entry opens inside the dialog rather than in
	 * another app.
	 */
	WebView linkWebView;
	FrameLayout linkWebViewFrameLayout;
	LinearLayout loadingLayout;
	
	/**
	 * Chooses whether a failed page load shows errorView: true for web entries and for the link
	 * overlay, false while an image entry is shown.
	 */
	boolean isErrorViewEnable = false;	
	View errorView;
	
	Activity activity;
	Context context;
	UIView.UIViewListener uiViewListener;
	String gameUrl;
	String playerID;
	private View bottomView;
	
	/**
	 * Builds showUrls from the candidates: an entry survives only if no transaction for today
	 * exists, its webViewLoc matches, its cached image files exist, and its images pass the heap
	 * estimate.
	 */
	public PromotionDialog(Activity activity, int _webViewLocation, int theme, ArrayList<JSONObject> _showUrls, 
    		String gameUrl, String playerID, UIView.UIViewListener listener) {
        super(activity, theme);
        
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.uiViewListener = listener;
        this.gameUrl = gameUrl;
        
		this.webViewLocation = _webViewLocation;

		showUrls.clear();
		this.playerID = playerID;
		
		for( JSONObject url : _showUrls ){
			String pageUrl = url.optString("fileUrl");
			
			// processDoNotShowToday stores today's date for a fileUrl, so an entry whose
			// transaction equals today's yyyyMMdd string is skipped until the date changes.
			String transactions = PromotionDataManager.loadTransactions(context, pageUrl);
			String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
			
			if(!transactions.equals(currentDate)){
				// Entries without webViewLoc count as location 0.
				if( _webViewLocation == url.optInt("webViewLoc", 0)){
					String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(url) );
					
					boolean isValid = true;
					// An empty cache leaves isValid true here; remote pages need no cache, and
					// image entries with no cache are removed by the heap pass below.
					if(!TextUtils.isEmpty(fileData)){
						if( url.optString("webViewTypeCd").equals("0") ){
							isValid = checkImageViewData(fileData);
						}
						
						// An image entry whose HTML references a missing image loses both its
						// cached HTML and its temp copy, and is not shown.
						if(!isValid){
							new File(context.getFilesDir(),  getFileNameFromUrl(url)).delete();
							new File(context.getFilesDir(),  getTempFileNameFromUrl(url)).delete();
						}
					}
					
					if(isValid){
						showUrls.add(url);
					}
				} 
			}
		}
		// Priority descending; see priorityCompare. Example: priorities 3, 1, 2 sort to 3, 2, 1,
		// and the 1 is displayed first.
		Collections.sort( showUrls, new priorityCompare());
		
		// Second pass over the original list: any image entry whose heap check fails is removed by
		// object identity. Empty cached data also fails the check, so image entries without HTML
		// never reach the dialog.
		if(_showUrls.size() != 0){
			List<JSONObject> ee = new ArrayList<JSONObject>();
			for(int i = 0 ; i < _showUrls.size() ; i++){
				if(true == _showUrls.get(i).optString("webViewTypeCd").equals("0")){
					if(!getFirstHeapSizeCheckResult(PromotionDataManager.getFileData(activity.getApplicationContext(), 
							getFileNameFromUrl(_showUrls.get(i)))) ){
						ee.add(_showUrls.get(i));
					}
				}
			}
			for(int r = 0 ; r < ee.size() ; r++){
				showUrls.remove(ee.get(r));
			}
		}
    }
    
	@SuppressLint("InlinedApi")
	private void setSubScreenWindowParams(){
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 0.7f;
        window.setAttributes(wlp);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
    
	/**
	 * Opens a URL in another app. When the current entry has an adKey, the URL is first passed
	 * through ReferralReceiver.makeReferralUrl.
	 */
	final void startActivityFromUrl(String activityUrl){
		try{
			int adKey = getAdKey();
			if(0 != adKey){
				activityUrl = ReferralReceiver.makeReferralUrl(activityUrl, adKey);
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activityUrl));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing component and selector leaves the intent resolved only by its action,
			// category and data URI.
			intent.setComponent(null);
			intent.setSelector(null);
			activity.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * An entry with priority 0 counts as cross promotion; a missing priority or null currentUrl
	 * gives -1 and returns false.
	 */
	final boolean isCrossPromotionView(){
		int priority = -1;
		if( null != currentUrl ){
			priority = currentUrl.optInt("priority", -1);
		}
		
		return priority == 0; // priority 값이 0일경우 CrossPromotion webView.
	}
	
	/**
	 * Returns 0 when currentUrl is null or has no adKey; callers treat 0 as "no referral and no
	 * attribution".
	 */
	final int getAdKey(){
		Log.v(TAG, "getAdKey.");
		int adKey = 0;
		if( null == currentUrl ){
			Log.v(TAG, "getAdKey. currentUrl is null.");
		}else{
			adKey = currentUrl.optInt("adKey", 0);
			Log.v(TAG, "adKey : " + adKey);
		}
		
		return adKey;
	}
	
	/**
	 * Returns null when currentUrl is null or the key is absent; sendAttributionOpenLog then skips
	 * the impression.
	 */
	final String getTargetGameCode(){
		Log.v(TAG, "getTargetGameCode.");
		String targetGameCode = null;
		if( null == currentUrl ){ 
			Log.v(TAG, "getTargetGameCode. currentUrl is null.");
		}else{
			targetGameCode = currentUrl.optString("targetGameCode", null);
			Log.v(TAG, "targetGameCode : " + targetGameCode);
		}
		
		return targetGameCode;
	}
	
	/**
	 * Asynchronous: the attribution fields are read when the advertising-id callback fires, so
	 * they reflect currentUrl at that moment rather than at the click.
	 */
	final void sendAppClick(){
		Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
			@Override
			public void onReceived(String advertisingId) {
				SessionImpl session = SessionImpl.getInstance();
				
				AttributionNetwork.AttributionData attributionData = new AttributionNetwork.AttributionData();
				attributionData.adKey = getAdKey();
				attributionData.deviceKey = Utils.getAndroidID(context);
				attributionData.gameCode = getTargetGameCode();
				attributionData.platformAdId = Utils.getAdvertisingId(context, null);
				attributionData.channelUserId = session.getPlayerID();
				
				HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
					@Override
					public void onReceive(Result result, String response) {
						Log.d(TAG, "appClick onReceived result : " + result + ", response : " + response);
					}
				};
				
				String url = session.getUrl("attributionUrl");
				AttributionNetwork.appClick(context, url, attributionData, listener);
			}
		});
	}
    
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Requires a non-empty showUrls or this throws; open() only calls show() after checking
        // the size. The last entry is the first one displayed.
        currentUrl = showUrls.get(showUrls.size()-1);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if( !isFullScreen ){
        	setSubScreenWindowParams();
        }

        setContentView(Utils.getResourceId(activity, "layout", "nm_promotion_view"));
        mainView = findViewById(Utils.getResourceId(activity, "id", "nm_promotion_layout"));
        bottomView = findViewById(Utils.getResourceId(activity, "id", "nm_promotion_bottom_layout"));
        
        FrameLayout.LayoutParams param =  (FrameLayout.LayoutParams) mainView.getLayoutParams();
        Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Cached display size, later divided into image size to choose a sampling factor, so it
        // must be non-zero before getImageViewData runs.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        
        if( !isFullScreen ){
        	// Five percent per side, e.g. a 1080-pixel-wide display gives 54 pixels left and
        	// right.
        	widthMargin = (int)(displayWidth * 0.05);
        	heightMargin = (int)(displayHeight * 0.05);
        	
        	param.setMargins(widthMargin, heightMargin, widthMargin, heightMargin);
        }
        	
        mainView.setLayoutParams(param);

        imageViewLayout = (LinearLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_imageview_layout"));
        imageViewScrollView = (ScrollView) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_scrollview"));
   
        loadingLayout = (LinearLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_loading"));
        checkBox = (CheckBox) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_checkbox"));
        // One click checks the box and closes at once; because isChecked is now true, close()
        // stores today's date for this entry.
        checkBox.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				close();
			}
        });
        
        doNotShowTodayTextView = (TextView) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_textview"));
        int orientation = activity.getResources().getConfiguration().orientation;
        if( (true == isFullScreen) && (Configuration.ORIENTATION_PORTRAIT == orientation)){
        	doNotShowTodayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        	
        closeWebViewButton = (Button) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_closebutton"));
        closeWebViewButton.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		close();
			}
        });
        
        // Only an explicit "N" hides the bottom bar; INVISIBLE keeps its space in the layout.
        if(currentUrl.optString("todayEnableFlag", "Y").equals("N"))
        	bottomView.setVisibility(View.INVISIBLE);
        
        errorView = findViewById(Utils.getResourceId(activity, "id", "nm_promotion_error_layout"));
        
        // One client is shared by every entry WebView and by linkWebView, so its callbacks act on
        // whichever entry currentrlOrder points to.
        WebViewClient client = new WebViewClient(){
        	@SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
            	Log.v(TAG, "shouldOverrideUrlLoading " + url);
            	isError = false;            	

            	// For cross-promotion entries, every intercepted navigation, including reward
            	// callbacks, sends an app-click attribution first.
            	if( isCrossPromotionView() ) {
            		sendAppClick();
            	}
            	int viewIndex = showUrls.size() -1 -currentrlOrder; 
            	String prefix = "http://receiveRewardOk";
            	if(url.startsWith(prefix) || url.startsWith(prefix.toLowerCase())){
            		// rewarded
            		if(null != uiViewListener)
            			uiViewListener.onRewarded();
            		
            		int startIndex = url.indexOf("action=");
            		if(startIndex > -1){
            			String redirectUrl = url.substring(startIndex + "action=".length());
            			Log.v(TAG, "reload url : " + redirectUrl);
            			view.loadUrl(redirectUrl);
            		}
            		return true;
            	}
            	
            	// Markers are matched case-insensitively anywhere in the URL, but the payload is
            	// cut by the marker's length from the start, so each marker is expected as a
            	// prefix. The run payload, gameUrl and adKey go to
            	// DialogUtility.showRunorInstallGame with a callback that closes this entry if the
            	// dialog is still showing.
            	if(url.toLowerCase().contains("http://[run]".toLowerCase())) {
                	Log.d(TAG, "RUN WINDOW");          	
                	sendClickLog();
                	String appExecUrl = url.substring("http://[run]".length());
                	DialogUtility.showRunorInstallGame(activity, gameUrl, appExecUrl, getAdKey(), new Runnable(){
						@Override
						public void run() {
							if(PromotionDialog.this.isShowing()){
								close();
							}
						}
                	});
                
                }else if(url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                	Log.d(TAG, "NEW WINDOW");          	
                	sendClickLog();
					String newWindowUrl = url.substring("http://[blankLink]".length());
					
					// 유효한 URL 프리픽스 (http. https.) 포함 여부 체크
					newWindowUrl = checkValidProtocol(newWindowUrl);
					
					startActivityFromUrl(newWindowUrl);
                	
                }else if(url.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                	Log.d(TAG, "USERID WINDOW");          	
                	sendClickLog();
                	String loadAppendUserIdURL = url.substring("http://[userIdLink]".length());
					loadAppendUserIdURL = checkValidProtocol(loadAppendUserIdURL);
                	if(loadAppendUserIdURL.contains("?"))
                		loadAppendUserIdURL = loadAppendUserIdURL + "&userId=" + playerID;
                	else
                		loadAppendUserIdURL = loadAppendUserIdURL + "?userId=" + playerID;

                	// Loads into the current entry's own WebView, not the view that raised the
                	// event, which can be linkWebView.
                	if(views[viewIndex] != null)
                		((WebView) views[viewIndex]).loadUrl(loadAppendUserIdURL);

                	return true;

                }else if(url.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                	Log.d(TAG, "CURRENT WINDOW");          	
                	sendClickLog();
                	String loadAppendUserIdURL = url.substring("http://[selfLink]".length());
                	loadAppendUserIdURL = checkValidProtocol(loadAppendUserIdURL);
					
					if(views[viewIndex] != null && views[viewIndex] instanceof WebView)
						((WebView) views[viewIndex]).loadUrl(loadAppendUserIdURL);
                	
                	return true;
                }else if(url.contains("couponInput") || url.contains("couponinput")){
					String clipData = Utils.getClipData(activity);
					Log.v("clipData", clipData);
					if(!TextUtils.isEmpty(clipData)){
						view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
					}else{
						Log.w(TAG, "clipData is null or empty");
					}
					
					return true;
                }else{
                	// A navigation back to the entry's own fileUrl, compared case-insensitively,
                	// is not logged as a click.
                	if(! (currentUrl.optString("fileUrl", "").equalsIgnoreCase(url)) ){
                    	Log.d(TAG, "DEFAULT WINDOW");
                    	sendClickLog();
                	}
                	
                	
            		if(url.contains("market://details?id=")){
						startActivityFromUrl(url);
					}else{
						return super.shouldOverrideUrlLoading(view, url);						
					}
                }

            	return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            	Log.v(TAG, "onReceivedError " + failingUrl);
            	if( loadingLayout.getVisibility() != View.GONE ) loadingLayout.setVisibility(View.GONE);
            	if( mainView.getVisibility() != View.VISIBLE ) mainView.setVisibility(View.VISIBLE);
            	
            	isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	Log.v(TAG, "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url){
            	Log.v(TAG, "onPageFinished " + url);

            	if( loadingLayout.getVisibility() != View.GONE ) loadingLayout.setVisibility(View.GONE);
            	// isError stays set until the next shouldOverrideUrlLoading or close(), so a later
            	// page in the same view is also treated as failed until then.
            	if( true == isError ){
            		Log.v(TAG, "isErrorViewEnable " + isErrorViewEnable);
            		if(isErrorViewEnable && errorView.getVisibility() != View.VISIBLE )
            			errorView.setVisibility(View.VISIBLE);
            		if( view.getVisibility() == View.VISIBLE ) view.setVisibility(View.INVISIBLE);
            		
            		// Remembered so moveWebViewFirst can reload this page when its entry comes up.
            		errorUrls.add(url);
            		
            	}else{
            		if( mainView.getVisibility() == View.INVISIBLE ) mainView.setVisibility(View.VISIBLE);
            		if( view.getVisibility() == View.INVISIBLE ) view.setVisibility(View.VISIBLE);
            		if( errorView.getVisibility() != View.GONE ) errorView.setVisibility(View.GONE);
            	}
            	super.onPageFinished(view, url);
            }
        };
        
        
        linkWebViewFrameLayout = (FrameLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_link_webview_framelayout"));
        // Created for every dialog, even when no image entry exists; dismiss destroys it.
        linkWebView = new WebView(activity);
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	linkWebView.setLayoutParams(layoutParams);
    	linkWebView.getSettings().setJavaScriptEnabled(true);
    	linkWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	linkWebView.setWebViewClient(client);
    	linkWebViewFrameLayout.addView(linkWebView);
        
        webViewFrameLayout = (FrameLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_framelayout"));
            
    	// Below Honeycomb, promotion cookies are written for every entry URL before any view
    	// loads.
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) { // HONEYCOMB 적용
    		for( int yy=0 ; yy<showUrls.size() ; yy++){
    			String currentViewUrl = showUrls.get(yy).optString("fileUrl" , "");
    			if(!TextUtils.isEmpty(currentViewUrl)){
    				Map<String, String> zalvovanSDeviceInfo = SessionImpl.getInstance().getCookieForPromotionView();
    				CookieHelper.setCookies(activity.getApplicationContext(), currentViewUrl, zalvovanSDeviceInfo);
    			}
    		}
    	}
    	views = new View[showUrls.size()];
        // Shows or hides the WebView frame for the first displayed entry, based on whether that
        // entry has cached HTML.
        setMainViewLayoutParams();

    	for( int i=0 ; i<showUrls.size() ; i++){
			JSONObject urlInfo = showUrls.get(i);
			String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl( urlInfo ));
			String webViewTypeCd = urlInfo.optString("webViewTypeCd");
			

			// A remote page is an entry with no cached HTML that is not an image entry; cached web
			// entries and image entries leave views[i] null.
			if(TextUtils.isEmpty(fileData) && (!webViewTypeCd.equals("0")) ){
	    		views[i] = new WebView(activity);
	    		
	    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    		views[i].setLayoutParams(params);
	    		((WebView)views[i]).getSettings().setJavaScriptEnabled(true);
	    		((WebView)views[i]).setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    		((WebView)views[i]).setWebViewClient(client);
	    		
	    		webViewFrameLayout.addView(views[i]);
				
				String url = urlInfo.optString("fileUrl");
				
				SessionImpl session = SessionImpl.getInstance();
				Map<String, String> deviceInfo = session.getZalvovanSDeviceInfo();
				String accessToken = session.getGameToken();
				// Cookies carry the session device info plus the game token and are set on the
				// host from getDomain, before loadUrl so the first request includes them.
				deviceInfo.put("NMGameToken", accessToken);
				
	        	Context context = ActivityManager.getInstance().getApplicationContext();
	        	// Set NMGameToken
	        	String domain = getDomain(url);

	        	Log.v(TAG, "set cookie " + domain);
	        	CookieHelper.setCookies(context, domain, deviceInfo);
	        	
	    		((WebView)views[i]).loadUrl(url);
				
	    		Log.v(TAG, "i " + i);
	    		Log.v(TAG, "(showUrls.size() -1) " + (showUrls.size() -1));
	    		Log.v(TAG, "url " + url);
	    		// Every page loads in the background, but only the last entry, which is displayed
	    		// first, starts visible.
	    		if(i == showUrls.size() -1){
					Log.v(TAG, "VISIBLE");
					((WebView)views[i]).setVisibility(View.VISIBLE);
				}else{
					Log.v(TAG, "GONE");
					((WebView)views[i]).setVisibility(View.GONE);
				}
	    		
	    		// Hidden as soon as any WebView entry exists; the block below shows it again if
	    		// the first displayed entry is an image entry.
	    		if( imageViewScrollView.getVisibility() != View.GONE ) imageViewScrollView.setVisibility(View.GONE);
			}
		}
    	
		// Same index as currentUrl: the first displayed entry decides whether images are built now
		// and whether load errors show errorView.
		int i = showUrls.size() -1;
		JSONObject urlInfo = showUrls.get(i);
		if(true == urlInfo.optString("webViewTypeCd").equals("0")){
			isErrorViewEnable = false;
			String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl( urlInfo ));
			if( imageViewScrollView.getVisibility() != View.VISIBLE ) imageViewScrollView.setVisibility(View.VISIBLE);
			getImageViewData(fileData, imageViewLayout);
		} else {
			isErrorViewEnable = true;
		}
		
		if(loadingLayout.getVisibility() != View.GONE) loadingLayout.setVisibility(View.GONE);	
		if( mainView.getVisibility() != View.VISIBLE ) mainView.setVisibility(View.VISIBLE);
	}
    
    protected String getDomain(String url) {
    	String result = null;
    	if (TextUtils.isEmpty(url) == false) {
    		int index = url.indexOf("://");
			if (-1 != index) {
				result = url.substring(index + 3);
				
				index = result.indexOf("/");
				if(-1 == index)
				{
					index = result.indexOf("?");
					if(-1 != index)
					{
						result = result.substring(0, index);
					}
				}
				else
				{
					result = result.substring(0, index);
				}
			}
		}
		
		return result;
	}

	final String checkValidProtocol(String currentUrl){
		String retUrl = currentUrl;
		if(!TextUtils.isEmpty(currentUrl)){
			
			Matcher matcher = protocolPattern.matcher(retUrl);
			String secureFlag = null;
			
			if (matcher.find()) {
				secureFlag = matcher.group();
			}
			
			if(!TextUtils.isEmpty(secureFlag)){
				if(secureFlag.equals("http") && (!retUrl.startsWith("http:")) ){
					retUrl = retUrl.replaceFirst("http", "http:");
				} else if(secureFlag.equals("https") && (!retUrl.startsWith("https:")) ){
					retUrl = retUrl.replaceFirst("https", "https:");
				}
				
			}
		}
		return retUrl;
	}
    
	/**
	 * Final gate for open(). A single entry must be a remote page, or an image entry with cached
	 * HTML, all images present and a passing heap estimate. With several entries, one remote page
	 * or one image entry with present images is enough, and no heap check runs.
	 */
	private boolean checkShowUrls(){
		boolean isValid = false;
		
		if( 1 == showUrls.size() ){
			JSONObject urlInfo = showUrls.get(showUrls.size()-1);
			if(true == urlInfo.optString("webViewTypeCd", "").equals("0") ){
				String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl( urlInfo ));
				if( true == TextUtils.isEmpty(fileData) ){
					Log.v(TAG, "fileData is null");
					isValid = false;
				} else if( !checkImageViewData(fileData) ){
					Log.v(TAG, "imageViewData is null");
					isValid = false;
				} else if( !checkImageHeapData(fileData) ){
					Log.v(TAG, "heapSize is overflow");
					isValid = false;
				}else{
					isValid = true;
				}
			}else{
				isValid = true;
			}
		}else{
			isValid = false;
			
			for( JSONObject urlInfo : showUrls ){
				if(true != urlInfo.optString("webViewTypeCd", "").equals("0") ){
					isValid = true;
					break;
				}else{
					String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl( urlInfo ));
					if( !TextUtils.isEmpty(fileData) ){ 
						if( checkImageViewData(fileData) ){
							isValid = true;
							break;
						}
					}
				}
			}
			if(!isValid) Log.v(TAG, "fileData is null or imageViewData is null");
		}
		
		return isValid;
	}

	/**
	 * Sends an impression only for cross-promotion entries, meaning a non-zero adKey and a
	 * non-empty targetGameCode; it is called for the first entry in open() and for each later
	 * entry in showNextWebView.
	 */
	private void sendAttributionOpenLog(){

		Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentUrl);
	
		if(activity == null) {
			Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
			return;
		}
		
		int adKey = getAdKey();
		if(adKey == 0) {
			Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
			return;
		}
		
		String targetGameCode = getTargetGameCode();
		if( TextUtils.isEmpty(targetGameCode)) {
			Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
			return;
		}
		
		ZalvovanLog.impression(activity.getApplicationContext(), adKey, targetGameCode, playerID);
		Log.v(TAG, "sendAttributionOpenLog sent.");
	}
	
	
	
	/** 
	 * Shows the promotion popup if there is anything to show.
	 * @return String describing the result
	 */
	public String open() {
		// Returns one of two fixed message strings and reports the same outcome through the
		// listener; show() is what triggers onCreate.
		Log.v(TAG, "open. showUrls size : " + showUrls.size());
		
		String returnValue;
		if(showUrls.size() > 0){
			if(!checkShowUrls()){
				Log.d(TAG, "WebViewPopup failed");
				if(uiViewListener != null) uiViewListener.onFailed();
				returnValue = "There is no data to show WebView";
			}else{
				show();
				Log.d(TAG, "WebViewPopup opened");
				if(uiViewListener != null) uiViewListener.onOpened();
				
				// Impression order: popup-view log first, then attribution for the first displayed
				// entry.
				ZalvovanLog.showPopupView();
				sendAttributionOpenLog();

				returnValue = "WebView has been opened successfully";
			}
        }else{
        	Log.v(TAG, "open. showUrls size is 0");
        	Log.d(TAG, "WebViewPopup failed");
        	if(uiViewListener != null) uiViewListener.onFailed();
        	returnValue = "There is no data to show WebView";
        }
		
		return returnValue;
	}
	
	/**
	 * Recycles every decoded bitmap and empties both lists. The ImageViews stay in imageViewLayout
	 * until the next getImageViewData call removes them.
	 */
	private void clearImageViewData(){
		for(Bitmap bitmap : currentBitmap){
	        bitmap.recycle();
		}
		currentBitmap.clear();
		currentImageView.clear();
	}

	/**
	 * Returns true only when the whole dialog is closed now or was already closed; advancing to
	 * the next entry returns false. Closing while the link overlay is open both hides the overlay
	 * and moves on.
	 */
	public boolean close() {
		isError = false;
		
		boolean retFlag = false;

		// Loading about:blank stops the overlay page before it is hidden.
		if( (null != linkWebView) && (View.VISIBLE == linkWebView.getVisibility()) ){
			linkWebView.loadUrl("about:blank");
			linkWebViewFrameLayout.setVisibility(View.GONE);
			linkWebView.setVisibility(View.GONE);
		}
		
		imageViewScrollView.smoothScrollTo(0, 0);
		clearImageViewData();
		
		// Example with three entries: order 0 shows index 2 and advances; order 1 shows index 1
		// and advances; order 2 shows index 0 and takes the final-close branch.
		int viewIndex = showUrls.size() -1 -currentrlOrder;
		if(currentrlOrder < showUrls.size() -1){
			if( (WebView)views[viewIndex] != null ) ((WebView)views[viewIndex]).loadUrl("about:blank");
			
			// Both the checkbox save and the close log read currentUrl, so they must run before
			// showNextWebView replaces it.
			processDoNotShowToday();
			sendWebViewCloseLog();
			
			ZalvovanLog.showPopupView();
			showNextWebView();
			
		}else{
			// Guards against a second final close, e.g. a back press after the run-dialog callback
			// already closed it.
			if(closeCallbackFlag){
				retFlag = true;
			}else{
				if( (WebView)views[viewIndex] != null ) ((WebView)views[viewIndex]).loadUrl("about:blank");
				
				processDoNotShowToday();

				// cancel() ends the dialog; the close log and listener callback below still use
				// the last entry's currentUrl.
				this.cancel();
				
				
				int seq = currentUrl.optInt("seq", 0);

				JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");
				int clientSegmentId = -1;
				long hostProjectId = -1L;
				long segmentId = -1L;
				if(segmentInfo != null) {
					clientSegmentId = segmentInfo.optInt("csId", -1);
					hostProjectId = segmentInfo.optLong("hId", -1L);
					segmentId = segmentInfo.optLong("sId", -1L);
				}
				
				ZalvovanLog.closePopupView(webViewLocation, seq, clientSegmentId, hostProjectId, segmentId);
				Log.d(TAG, "WebViewPopup closed");
				if(uiViewListener != null) uiViewListener.onClosed();
				
				closeCallbackFlag = true;
				
				// Clears the shared "promotion called" state on Promotion's singleton.
				Promotion.getInstance().setIsCalledPromotion(false);
				retFlag = true;
			}
		}

		return retFlag;
	}
	
	/**
	 * Logs a close for the current entry. A missing segmentInfo sends -1 for all three segment
	 * ids, and a missing seq sends 0.
	 */
	private void sendWebViewCloseLog(){
		int seq = currentUrl.optInt("seq", 0);
		
		JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");
		int clientSegmentId = -1;
		long hostProjectId = -1;
		long segmentId = -1;
		if(segmentInfo != null) {
			clientSegmentId = segmentInfo.optInt("csId", -1);
			hostProjectId = segmentInfo.optLong("hId", -1);
			segmentId = segmentInfo.optLong("sId", -1);
		}
		
		ZalvovanLog.closePopupView(webViewLocation, seq, clientSegmentId, hostProjectId, segmentId);
	}
	
	/**
	 * Switches the screen to the entry that showNextWebView has just made current. Cached HTML
	 * marks an image entry; its absence marks a remote page.
	 */
	private void moveWebViewFirst(){
		setMainViewLayoutParams();		
		String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentUrl));
		
		// Previous entry's index, one above the current one. Example: size 3 and order 1 give
		// index 2 for the entry just closed and index 1 for the new one.
		int index = showUrls.size() - currentrlOrder;
		Log.v(TAG, "index " + index);
		
		if(TextUtils.isEmpty(fileData)){	// fileData == null , WebView
			isErrorViewEnable = true;
			if(currentUrl.optString("webViewTypeCd").equals("0")){ // ImageView error
				// An image entry without cached HTML cannot be drawn, so close() immediately skips
				// to the following entry, or ends the dialog.
				close();
			}else{
				if( imageViewScrollView.getVisibility() != View.GONE) imageViewScrollView.setVisibility(View.GONE);
	    		
				// Hide the previous WebView and show the current one
				if( views[index] != null ) views[index].setVisibility(View.GONE);
				if( views[index-1] != null ) views[index-1].setVisibility(View.VISIBLE);
				
				String currentUrl = this.currentUrl.optString("fileUrl", "");
				// A page that failed while loading in the background is loaded again now that it
				// is on screen.
				if(errorUrls.contains(currentUrl)){
					if( views[index-1] != null ){
						((WebView)views[index-1]).setVisibility(View.VISIBLE);
						((WebView)views[index-1]).loadUrl(currentUrl);
					}
				}
			}
		}else{	// fileData != null, ImageView
			isErrorViewEnable = false;
			if(currentUrl.optString("webViewTypeCd").equals("0")){ // ImageView
				if( views[index] != null ) views[index].setVisibility(View.GONE);
				
				// Show current ImageView
				if( imageViewScrollView.getVisibility() != View.VISIBLE ) imageViewScrollView.setVisibility(View.VISIBLE);
				getImageViewData(fileData, imageViewLayout);
	
			}
		}
	}
	
	 /**
	  * Despite its name, only toggles the WebView frame: visible when the current entry has no
	  * cached HTML, gone otherwise. It returns early when any needed object is not yet set.
	  */
	 private void setMainViewLayoutParams(){
		if((null == activity)||(null == currentUrl)||(null == mainView)||(null == webViewFrameLayout)){
			return;
		}
		String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentUrl));
    	if( TextUtils.isEmpty(fileData) ){
    		webViewFrameLayout.setVisibility(View.VISIBLE);
    	}else{
    		webViewFrameLayout.setVisibility(View.GONE);
    	}
	}

	ScrollView imageViewScrollView;
	/**
	 * Re-fits each image to the current display width minus margins, keeping aspect ratio.
	 */
	private void resizeImageView(){
		setMainViewLayoutParams();
		
		if(null == currentBitmap) return;
		if(null == currentImageView) return;
		
		for(int i=0 ; i<currentImageView.size() ; i++){
			ImageView view = currentImageView.get(i);
			if(null == view) continue;

			Bitmap bitmap = currentBitmap.get(i);
			if(null == bitmap) continue;
			
			int imageViewWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - (widthMargin * 2);
			// Example: an 800x1200 bitmap on a 1080-pixel display with no margin gets 1080x1620.
			int imageViewHeight = (bitmap.getHeight() * imageViewWidth) / bitmap.getWidth();
			
			view.setLayoutParams(new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight));
			view.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Advances currentrlOrder and currentUrl, sends the impression for the new entry, then lets
	 * moveWebViewFirst swap the visible view.
	 */
	private void showNextWebView(){
		currentrlOrder++;
		
		Log.d(TAG, "WebViewPopup " + currentrlOrder + "'s popUp closed");
		
		currentUrl = showUrls.get(showUrls.size() -1 -currentrlOrder);
		sendAttributionOpenLog();
		
		moveWebViewFirst();
		
		if( showUrls.size() - currentrlOrder -1  >= 0){
			// The checkbox is reset so one entry's choice does not carry over to the next; the
			// bottom bar is shown again unless the new entry sets todayEnableFlag to "N".
			checkBox.setChecked(false);
			
    		if(currentUrl.optString("todayEnableFlag").equals("N"))
    			bottomView.setVisibility(View.INVISIBLE);
    		else
    			bottomView.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Saves today's date with the entry's fileUrl; the constructor reads this back to skip the
	 * entry for the rest of the day.
	 */
	private void processDoNotShowToday(){
		if(true == checkBox.isChecked()){
			String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
			
			JSONObject savedInfo = new JSONObject();
			try {
				savedInfo.put("date", today);
				savedInfo.put("noticeUrl", currentUrl.optString("fileUrl","") );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v(TAG, "User clicked checkbox. save info.\n" + savedInfo);
			PromotionDataManager.saveTransaction(activity.getApplicationContext(), savedInfo);
		}
	}
	
	@Override
	public void onBackPressed(){
		close();
	}
	
	public String getFileNameFromUrl(JSONObject urlInfo){
		String[] parsedUrl = urlInfo.optString("fileUrl", "").split("/");
		return parsedUrl[parsedUrl.length-1];
	}
	
	private String getTempFileNameFromUrl(JSONObject urlInfo){
		String[] parsedUrl = urlInfo.optString("fileUrl", "").split("/");
		return parsedUrl[parsedUrl.length-1]+"temp";
	}
	
	/**
	 * Returns false if any image named in an img tag has no local file. Only the exact form <img
	 * src="..."> is matched, and HTML with no such tag passes.
	 */
	private boolean checkImageViewData(String data){
		List<String> imgUrls = new ArrayList<String>();
		List<String> hrefUrls = new ArrayList<String>();
		
		Matcher m = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
		while(m.find()) {
			imgUrls.add(m.group());
		}
		
		Matcher m2 = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);
		while(m2.find()) {
			hrefUrls.add(m2.group());
		}

		boolean isETC = true;
		if(imgUrls.size() != 0){
			for(int i=0 ; i<imgUrls.size() ; i++ ){
				String imageUrl = imgUrls.get(i);
				
				String[] urlTok = imageUrl.split("/");
				String fileName = urlTok[urlTok.length-1];

				if(!Utils.isExistFile(activity, fileName)){
					isETC = false;
					break;
				}
			}
		}else{
			isETC = true;
		}
		return isETC;
	}
		
	/**
	 * Sums a 4-bytes-per-pixel estimate of all images, read from bounds only, and rejects the set
	 * when it would reach 90% of the maximum heap.
	 */
	private boolean checkImageHeapData(String data){
		List<String> imgUrls = new ArrayList<String>();
		List<String> hrefUrls = new ArrayList<String>();
		
		Matcher m = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
		while(m.find()) {
			imgUrls.add(m.group());
		}
		
		Matcher m2 = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);
		while(m2.find()) {
			hrefUrls.add(m2.group());
		}

		boolean isETC = true;
		if(imgUrls.size() != 0){
			
			long imageHeapSizeSum = 0;
			boolean isException = false;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			for(int i=0 ; i<imgUrls.size() ; i++ ){
				String imageUrl = imgUrls.get(i);
				
				try {
					// Each src must be an absolute URL: a relative one throws here and rejects the
					// whole set.
					URL url = new URL(imageUrl);
					
					String[] urlTok = imageUrl.split("/");
					BitmapFactory.decodeFile(activity.getFilesDir() + "/" + urlTok[urlTok.length-1], options);
					// Truncated to whole megabytes per image. Example: 1080x1920 is 8294400 bytes,
					// which counts as 7.
					imageHeapSizeSum += (long)( (options.outWidth * options.outHeight) * (4)/ (1024*1024) );
				} catch (MalformedURLException e) {
					isException = true;
				} catch (IOException e) {
					isException = true;
				}
			}
			
			long currentHeapSize = (long)( Runtime.getRuntime().totalMemory() / (1024*1024) );
			// Example: a 256 MB heap limit gives 230 after the 0.9 factor and truncation.
			long maxHeapSize = (long)( ( Runtime.getRuntime().maxMemory() / (1024*1024) )*0.9f );
			Log.v(TAG, "currentHeapSize : " + currentHeapSize);
			Log.v(TAG, "maxHeapSize : " + maxHeapSize);
			Log.v(TAG, "imageHeapSizeSum : " + imageHeapSizeSum);
			Log.v(TAG, "exceptionFlag : " + isException);
			if(  currentHeapSize + imageHeapSizeSum >= maxHeapSize ) {
				isETC = false;
			}
			
			if( true == isException ) isETC = false;
		}else{
			isETC = true;
		}
		return isETC;
	}

	/**
	 * Decides whether one image fits and sets bitmapSamplingValue. The option is the sampling
	 * factor, and 0 is treated as 1. An image that does not fit unsampled gets one retry at factor
	 * 2; any other failure resets sampling to 1.
	 */
	private boolean checkHeapSize(int imageWidth, int imageHeight, int option){
		if( 0 == option ) option = 1;
		
		long currentHeapSize = (long)( Runtime.getRuntime().totalMemory() / (1024*1024) );
		long maxHeapSize = (long)( ( Runtime.getRuntime().maxMemory() / (1024*1024) )*0.9f );
		long imageHeapSize = (long)((imageWidth/option) * (imageHeight/option)*(4)/ (1024*1024) );
		
		// Below Honeycomb, bitmap memory is measured as native heap allocation instead of the Java
		// heap total.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            currentHeapSize = (long)Debug.getNativeHeapAllocatedSize()/(1024*1024);
        }
		Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imageHeapSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);
		
		boolean retFlag;
		// Example: a 1080x1920 image is 7 MB; with 225 MB used and a 230 MB limit it fails, but at
		// half size it counts as 1 MB, so it passes with sampling 2.
		if(  (imageHeapSize + currentHeapSize) >= maxHeapSize ) {
			if( 1 == option ){
				imageHeapSize = (long)((imageWidth/2) * (imageHeight/2)*(4)/ (1024*1024) );
				if( (currentHeapSize + imageHeapSize) >= maxHeapSize ){
					retFlag = false;
					bitmapSamplingValue = 1;
				}else{
					retFlag = true;
					bitmapSamplingValue = 2;
				}
			}else{
				retFlag = false;
				bitmapSamplingValue = 1;
			}
		} else {
			retFlag = true;
			bitmapSamplingValue = option;
		}
		return retFlag;
	}

	/**
	 * Returns false for empty data. Otherwise it returns the result of the last heap check run,
	 * stopping at the first failure; with no img tags it keeps the file-existence result.
	 */
	private boolean getFirstHeapSizeCheckResult(String data){
		boolean retFlag;
		Log.v(TAG, "getFirstHeapSizeCheckResult : " + data);
		if(!TextUtils.isEmpty(data)){
			retFlag = checkImageViewData(data);
			
			List<String> imgUrls = new ArrayList<String>();
			Matcher m = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
			while(m.find()) {
				imgUrls.add(m.group());
			}

			// Display size is cached here because the constructor runs before onCreate sets these
			// fields.
			Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
			
			for(int i=0 ; i<imgUrls.size() ; i++ ){
				String[] parsedUrl = imgUrls.get(i).split("/");
				String filePath = parsedUrl[parsedUrl.length-1];
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(activity.getFilesDir() + "/" +filePath, options);
				
				int width = options.outWidth;
				int height = options.outHeight;
				
				// Sampling factor from integer ratios. Example: a 2160x3840 image on a 1080x1920
				// display gives min(2, 2) = 2; an image smaller than the display gives 0, treated
				// as 1.
				retFlag = checkHeapSize(width, height, Math.min(width/displayWidth, height/displayHeight) );
				if(!retFlag) break;
			}
		}else{
			Log.v(TAG, "fileData is null");
			retFlag = false;
		}

		return retFlag;
	}

	/**
	 * Rebuilds the image list for the current entry. Any missing file, heap failure or undecodable
	 * image calls close(), which moves on to the next entry or ends the dialog.
	 */
	private void getImageViewData(String data, View targetLayout){
		((ViewGroup) targetLayout).removeAllViews();
		
		boolean retFlag = true;
		if(!TextUtils.isEmpty(data)){
			retFlag = checkImageViewData(data);
		}else{
			retFlag = false;
		}
		
		if(!retFlag){
			Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
			close();
		}else{
			
			List<String> imgUrls = new ArrayList<String>();
			List<String> hrefUrls = new ArrayList<String>();
			
			Matcher m = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
			while(m.find()) {
				imgUrls.add(m.group());
			}
			
			Matcher m2 = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);
			while(m2.find()) {
				hrefUrls.add(m2.group());
			}

			if(imgUrls.size() != 0){
				for(int i=0 ; i<imgUrls.size() ; i++ ){
	
					String image = imgUrls.get(i);
					String href = null;
					try{
						// Links are paired with images by position; an image without a matching
						// href gets no click handler.
						href = hrefUrls.get(i);
					} catch(IndexOutOfBoundsException e){
						e.printStackTrace();
					}
	
					String[] urlTok = image.split("/");
					String fileName = urlTok[urlTok.length-1];

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					
					BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);
					
					int width = options.outWidth;
					int height = options.outHeight;

        			// Must run right before decoding, because it sets the bitmapSamplingValue used
        			// below.
        			boolean result = checkHeapSize(width, height, Math.min(width/displayWidth, height/displayHeight) );
					if(!result){
						Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");
						close();
						return;
					}
					
					options.inJustDecodeBounds = false;
	                options.inSampleSize = bitmapSamplingValue;
	                options.inPurgeable = true;
	                options.inDither = false;
	
	                Bitmap bitmap = BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);
	                // A file that cannot be decoded is deleted together with the entry's cached
	                // HTML, so the constructor will not accept this entry again.
	                if (null == bitmap) {
	    				Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");
	    				
	    				File currentFile = new File(activity.getFilesDir() + "/" + fileName);
	    				if(true == currentFile.exists()){
	            			boolean isDeleted = currentFile.delete();
	            			Log.v(TAG, "file is deleted : " + isDeleted);
	        			}
	    				
	    				File file = new File(context.getFilesDir(), getFileNameFromUrl(currentUrl));
	        			if(true == file.exists()){
	            			boolean isDeleted = file.delete();
	            			Log.v(TAG, "html file is deleted : " + isDeleted);
	        			}
	        			
	    				close();
	    				return;
	    			}
	                currentBitmap.add(bitmap);
	                
	                
	    			// Same sizing rule as resizeImageView: full width minus both margins, height
	    			// scaled to keep aspect ratio.
	    			int imageViewWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - (widthMargin * 2); // margin * 2
	                int imageViewHeight = (bitmap.getHeight() * imageViewWidth) / bitmap.getWidth();
	                
	    	        ImageView imageView = new ImageView(activity);
	    		    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    		    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight));
	    		    imageView.setImageBitmap(bitmap);
	    		    currentImageView.add(imageView);
	    		    
	                if(!TextUtils.isEmpty(href)){
	                	final String link = href;
	                	imageView.setOnClickListener(new View.OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	    						if(isCrossPromotionView()) {
	    		            		sendAppClick();
	    		            	}
	    						
	    						// Same markers as the WebView client, but userIdLink, selfLink and
	    						// plain links open in linkWebView over the hidden image list,
	    						// while run, blankLink and market links leave the dialog.
	    						if(link.toLowerCase().contains("http://[run]".toLowerCase())) { 
	    		                	Log.d(TAG, "RUN WINDOW");          	
	    		                	sendClickLog();
	    		                	
	    		                	String appExecUrl = link.substring("http://[run]".length());
	    		                	DialogUtility.showRunorInstallGame(activity, gameUrl, appExecUrl, getAdKey(), new Runnable(){
	    								@Override
	    								public void run() {
	    									close();
	    								}
	    		                	});
	    		                }else if(link.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
	    		                	Log.d(TAG, "NEW WINDOW");          	
	    		                	sendClickLog();
	    		                	String newWindowUrl = link.substring("http://[blankLink]".length());
	    		                	
	    		                	// 유효한 URL 프리픽스 (http. https.) 포함 여부 체크
	    		                	newWindowUrl = checkValidProtocol(newWindowUrl);
	    		                	startActivityFromUrl(newWindowUrl);
	    		                	
	    		                }else if(link.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
	    		                	Log.d(TAG, "USERID WINDOW");          	
	    		                	sendClickLog();

	    		                	String loadAppendUserIdURL = link.substring("http://[userIdLink]".length());
	    		                	loadAppendUserIdURL = checkValidProtocol(loadAppendUserIdURL);

	    		                	// The overlay is a web page, so its load errors should show
	    		                	// errorView.
	    		                	isErrorViewEnable = true;

	    		                	if(imageViewScrollView.getVisibility() != View.GONE){
	    		                		imageViewScrollView.setVisibility(View.GONE);
	    		                	}
	    		                	linkWebViewFrameLayout.setVisibility(View.VISIBLE);
	    		                	linkWebView.setVisibility(View.VISIBLE);
	    		                	
	    		                	if(loadAppendUserIdURL.contains("?"))
	    		                		loadAppendUserIdURL = loadAppendUserIdURL + "&userId=" + playerID;
	    		                	else
	    		                		loadAppendUserIdURL = loadAppendUserIdURL + "?userId=" + playerID;
	    		                	
	    		                	linkWebView.loadUrl(loadAppendUserIdURL);
	    		                }else if(link.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
	    		                	Log.d(TAG, "CURRENT WINDOW");          	
	    		                	sendClickLog();
	    		                	String loadAppendUserIdURL = link.substring("http://[selfLink]".length());
	    		                	
	    		                	// 유효한 URL 프리픽스 (http. https.) 포함 여부 체크
	    		                	loadAppendUserIdURL = checkValidProtocol(loadAppendUserIdURL);
	    		                	
	    		                	isErrorViewEnable = true;
	    		                	
	    		                	if(imageViewScrollView.getVisibility() != View.GONE)
	    		                		imageViewScrollView.setVisibility(View.GONE);

	    		                	linkWebViewFrameLayout.setVisibility(View.VISIBLE);
	    		                	linkWebView.setVisibility(View.VISIBLE);
	    		                	
	    		                	linkWebView.loadUrl(loadAppendUserIdURL);
	    		                }else if(link.contains("market://details?id=")){
	    							Log.d(TAG, "DEFAULT WINDOW");          	
	    		                	sendClickLog();

	    		                	startActivityFromUrl(link);
	    							
	    						}else{
	    							// Links containing "#" are treated as placeholders: no log and
	    							// no navigation.
	    							if( (!TextUtils.isEmpty(link)) && (!link.contains("#")) ){
	    								Log.d(TAG, "DEFAULT WINDOW");          	
	    			                	sendClickLog();

	    			                	isErrorViewEnable = true;
	    			                	
	    								if( imageViewScrollView.getVisibility() != View.GONE ) imageViewScrollView.setVisibility(View.GONE);

	    								linkWebViewFrameLayout.setVisibility(View.VISIBLE);
	    								linkWebView.setVisibility(View.VISIBLE);

	    								linkWebView.loadUrl(link);
	    		                	}
	    						}
	    					}
	    		        });
	                }
	                
	                ((ViewGroup) targetLayout).addView(imageView);
				}
			}else{
				// Cached HTML without img tags has nothing to show, so the entry is skipped.
				close();
			}
		}
	}
	
	/**
	 * Logs a click for the current entry with the same seq and segment defaults as the close log;
	 * it does nothing when currentUrl is null.
	 */
	final void sendClickLog() {
		if(currentUrl != null) {
			
			int seq = currentUrl.optInt("seq", 0);
			
			JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");
			int clientSegmentId = -1;
			long hostProjectId = -1;
			long segmentId = -1;
			if(segmentInfo != null) {
				clientSegmentId = segmentInfo.optInt("csId", -1);
				hostProjectId = segmentInfo.optLong("hId", -1);
				segmentId = segmentInfo.optLong("sId", -1);
			}
			
			ZalvovanLog.clickPopupView(webViewLocation, seq, clientSegmentId, hostProjectId, segmentId);
		}
	}
	
	/**
	 * Removes all views, then destroys every WebView, including the overlay, before the base
	 * dismiss.
	 */
	@Override
    public void dismiss() {
        if(mainView != null)
        	((ViewGroup)mainView).removeAllViews();
        if(webViewFrameLayout != null)
        	webViewFrameLayout.removeAllViews();
        if(linkWebViewFrameLayout != null)
        	linkWebViewFrameLayout.removeAllViews();
        if(views != null){
        	for(View view : views){
        		if(view instanceof WebView) ((WebView) view).destroy();
        	}
        }
        if(linkWebView != null)
        	linkWebView.destroy();
        super.dismiss();
    }
	/**
	 * Re-fits images to the current display before delegating to the base class.
	 */
	@Override
	public void onResume() {
	    resizeImageView();
       	super.onResume();
    }
	
	@Override
	public void onConfigurationChanged() {
	    resizeImageView();
       	super.onConfigurationChanged();
    }
	
	/**
	 * Orders higher priority first; a missing priority counts as 0. Ties return 0, so
	 * Collections.sort, being stable, keeps their input order.
	 */
	class priorityCompare implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject src, JSONObject dst) {
			int srcPriority = src.optInt("priority", 0);
			int dstPriority = dst.optInt("priority", 0);
			
			int r = 0;
			
			if(srcPriority > dstPriority)
				r = -1;
			else if(srcPriority < dstPriority)
				r = 1;
			return r;
	    }
	}
}
