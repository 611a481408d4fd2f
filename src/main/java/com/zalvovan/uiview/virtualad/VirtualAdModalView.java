/*
 * Shows a virtual ad page in a dialog whose web view is sized and offset from percentage
 * coordinates. Callers call initialize first, which stores the data and converts the position to
 * pixels, then open, which shows the dialog. onCreate then reads those stored fields, wraps the
 * web view in a VirtualAdWebView and loads the URL. Every close, whether from the page's own
 * dismiss callback, the back key or close, goes through dismissMainThread.
 */
package com.zalvovan.uiview.virtualad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class VirtualAdModalView extends ZalvovanDialog implements VirtualAdPopup
{
	static final String TAG = VirtualAdModalView.class.getName();

	private Activity activity;
	private VirtualAdLogData logData;
	private String url;
	private UIViewListener uiViewListener;
	private LoadingListener loadingListener;
	
	VirtualAdWebView virtualAdWebView;
	
	private int xSize;
	private int ySize;
	private int xOffset;
	private int yOffset;

	public VirtualAdModalView(Activity activity, int theme)
	{
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window background is set before super.onCreate and the content view, so the dialog
		// is drawn over a translucent dark backdrop.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x88000000));
		
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		setContentView(Utils.getLayoutId(activity, "nm_virtual_ad_view"));
		
		WebView webView = (WebView) findViewById(Utils.getViewId(activity, "nm_virtual_ad_webview"));
		
		// The cast assumes the web view sits in a FrameLayout. Its width and height become the
		// pixel sizes from setPosition, so initialize must run before the first show, or both stay
		// 0.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
		layoutParams.width = this.xSize;
		layoutParams.height = this.ySize;
		// Passing back the same, already changed params object makes the view request a new layout
		// with the new size.
		webView.setLayoutParams(webView.getLayoutParams());
		
		View parentView = (View)webView.getParent();
		// Left and top padding on the parent push the web view right and down by the pixel
		// offsets; right and bottom padding stay 0.
		parentView.setPadding(xOffset, yOffset, 0, 0);
		
		virtualAdWebView = new VirtualAdWebView(webView, this.logData, this.uiViewListener, this.loadingListener);
		// When the page asks to close, the dialog is dismissed through the main-thread post.
		virtualAdWebView.setOnDismissListener(new VirtualAdWebView.OnDismissListener() {
			public void onDismiss() {
				dismissMainThread();
			}
		});
		virtualAdWebView.loadUrl(this.url);
		
		setBackButtonClickListener();
	}

	public void initialize(VirtualAdLogData logData, String url, Rect position, UIViewListener uiviewListener, LoadingListener loadingListener)
	{
		this.logData = logData;
		this.url = url;
		this.uiViewListener = uiviewListener;
		this.loadingListener = loadingListener;
		setPosition(position);
	}

	public void open()
	{
		show();
	}

	public void close()
	{
		dismissMainThread();
	}

	public boolean isShow()
	{
		return isShowing();
	}
	
	/**
	 * True only while showing with log data whose step is anything other than 1. It is false
	 * whenever the dialog is hidden or logData is null.
	 */
	public boolean hasInteraction() {
		if(isShow() && logData != null) {
			int step = logData.getStep();
			if(step != 1)
				return true; 
		}
		return false;
	}
	
	/**
	 * Each closeBy method hands its own reason string to cancelAndClose. It does nothing until
	 * onCreate has built the web view wrapper.
	 */
	public void closeByDismiss() {
		if(virtualAdWebView != null) {
			virtualAdWebView.cancelAndClose("dismiss");
		}
	}
	
	public void closeByStartGame() {
		if(virtualAdWebView != null) {
			virtualAdWebView.cancelAndClose("start_game");
		}
	}
	
	public void closeByOtherAD() {
		if(virtualAdWebView != null) {
			virtualAdWebView.cancelAndClose("open_other");
		}
	}
	
	public boolean isCancellable() {
		// False until onCreate has created the wrapper.
		return virtualAdWebView == null ? false : virtualAdWebView.isCancellable();
	}
	
	public void cancel() {
		if(virtualAdWebView != null) {
			virtualAdWebView.cancel();
		}
	}
	

	void setBackButtonClickListener() {
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean bRet = false;
				// A back key tells the web view first, then queues the dismiss. Returning true
				// stops the dialog's default back handling.
				if(KeyEvent.KEYCODE_BACK == keyCode) {
					if(virtualAdWebView != null) {
						virtualAdWebView.closeByBackButton();
					}
				
					dismissMainThread();
					bRet = true;
				}
				return bRet;
			}
		});
	}
	
	
	// Dismiss on the main thread
	void dismissMainThread() {
		// Posting to the main looper lets close be called from any thread. The dismiss always runs
		// later, even when the call comes from the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "popup dismiss");
				dismiss();
			}
		});
	}
	
	// Change percent position to pixel
	void setPosition(Rect position)
	{
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		int xScreenSize = metrics.widthPixels;
		int yScreenSize = metrics.heightPixels;
		
		// Example: on a 1080 x 1920 screen, position x 10, y 5, width 80 and height 50 give
		// offsets 108 and 96 and a size of 864 x 960. The int cast drops any fraction.
		this.xOffset = (int) (xScreenSize * position.x / 100f);
		this.yOffset = (int) (yScreenSize * position.y / 100f);
		this.xSize = (int) (xScreenSize * position.width / 100f);
		this.ySize = (int) (yScreenSize * position.height / 100f);
	}
}
