/*
 * Shows a virtual ad page in a PopupWindow placed over the activity's decor view, sized and
 * positioned from percentage coordinates. initialize stores the data, queues the dismissal of any
 * existing popup and converts the position to pixels. open then inflates the layout, shows the
 * popup and starts loading the URL through VirtualAdWebView. The popup ignores touches until the
 * page reports load complete. All dismissal goes through dismiss, which posts to the main thread
 * and clears popupWindow and virtualAdWebView only when the popup it closed is still the current
 * one.
 */
package com.zalvovan.uiview.virtualad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.util.Utils;

public class VirtualAdModelessView implements VirtualAdPopup
{
	static final String TAG = VirtualAdModelessView.class.getName();

	private Activity activity;

	PopupWindow popupWindow;
	
	private VirtualAdLogData logData;
	private String url;
	VirtualAdWebView virtualAdWebView;
	private UIViewListener uiViewListener;
	private LoadingListener loadingListener;

	private int xSize;
	private int ySize;
	private int xScreenSize;
	private int yScreenSize;
	private int xOffset;
	private int yOffset;
	
	public VirtualAdModelessView(Activity activity)
	{
		this.activity = activity;
	}

	public void initialize(VirtualAdLogData logData, String url, Rect position, UIViewListener uiviewListener, LoadingListener loadingListener)
	{
		this.logData = logData;
		this.url = url;
		this.uiViewListener = uiviewListener;
		this.loadingListener = loadingListener;
		
		// Without an activity nothing can be shown, so failure is reported to both listeners, and
		// onLoad(true) marks the load as abnormal.
		if (activity == null)
		{
			Log.e(TAG, "initialize failure: activity is null");
			if (this.uiViewListener != null) {
				this.uiViewListener.onFailed();
			}
			if (loadingListener != null) {
				this.loadingListener.onLoad(true);
			}
		}
		else
		{
			// A popup left from an earlier open is queued for dismissal before the new position is
			// computed.
			if (this.popupWindow != null)
			{
				dismiss();
			}
			setPosition(position);
		}
	}
	
	public void open()
	{
		if (activity == null)
		{
			Log.e(TAG, "open failure: activity is null");
			if (this.uiViewListener != null) {
				this.uiViewListener.onFailed();
			}
			if (loadingListener != null) {
				this.loadingListener.onLoad(true);
			}
		}
		else {
			int layoutID = Utils.getLayoutId(activity, "nm_virtual_ad_view");
			View contentView = LayoutInflater.from(activity).inflate(layoutID, null);
			// A new PopupWindow is built on each call, and the reference to any earlier one is
			// replaced. initialize is where an earlier popup gets dismissed.
			popupWindow = new PopupWindow(contentView);
			popupWindow.setContentView(contentView);
			popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Touches pass through the popup until the page has loaded; the load-complete listener
			// below turns them on.
			popupWindow.setTouchable(false);
			// Offsets are measured from the decor view's top-left corner, in the pixels computed
			// by setPosition.
			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, this.xOffset, this.yOffset);
			
			WebView webView = (WebView) contentView.findViewById(Utils.getViewId(activity, "nm_virtual_ad_webview"));
			
			// The web view gets its pixel size after the popup is shown. The cast assumes its
			// parent is a FrameLayout, and the popup's WRAP_CONTENT window mode lets it follow the
			// content.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
			layoutParams.width = this.xSize;
			layoutParams.height = this.ySize;
			webView.setLayoutParams(webView.getLayoutParams());
			
			virtualAdWebView = new VirtualAdWebView(webView, this.logData, this.uiViewListener, this.loadingListener);
			virtualAdWebView.setOnDismissListener(new VirtualAdWebView.OnDismissListener() {
				public void onDismiss() {
					dismiss();
				}
			});
			virtualAdWebView.setOnLoadCompleteListener(new VirtualAdWebView.OnLoadCompleteListener() {
				public void onLoadComplete() {
					if (popupWindow != null)
					{
						// update() pushes the touchable change to the window that is already
						// showing.
						popupWindow.setTouchable(true);	
						popupWindow.update();
					}
				}
			});	
			virtualAdWebView.loadUrl(this.url);
			
		}
	}
	
	public void close()
	{
		dismiss();
	}

	public boolean isShow() {
		// False before the first open and after a dismiss has cleared popupWindow.
		return popupWindow == null ? false : popupWindow.isShowing();
	}
	
	public boolean hasInteraction() {
		if(isShow() && logData != null) {
			int step = logData.getStep();
			if(step != 1)
				return true; 
		}
		return false;
	}
	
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
		return virtualAdWebView == null ? false : virtualAdWebView.isCancellable();
	}
	
	public void cancel() {
		if(virtualAdWebView != null) {
			virtualAdWebView.cancel();
		}
	}
	
	// Dismiss on the main thread
	void dismiss() {

		Handler handler = new Handler(Looper.getMainLooper());
		// The popup is captured now, so the posted task closes the window that was current at call
		// time, even if open has replaced popupWindow before the task runs.
		final PopupWindow window = popupWindow;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (window != null)
				{
					Log.i(TAG, "popup dismiss");
					window.dismiss();
					// The fields are cleared only if no newer popup was opened in between.
					// Otherwise the new popup and its web view wrapper would be dropped.
					if (popupWindow == window)
					{
						popupWindow = null;
						virtualAdWebView = null;
					}
				}
			}
		});
	}
	
	// Change percent position to pixel
	void setPosition(Rect position)
	{
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		this.xScreenSize = metrics.widthPixels;
		this.yScreenSize = metrics.heightPixels;
		
		// Example: on a 720 x 1280 screen, position x 25, y 10, width 50 and height 30 give
		// offsets 180 and 128 and a size of 360 x 384. The screen size is kept in fields as well.
		this.xOffset = (int) (xScreenSize * position.x / 100f);
		this.yOffset = (int) (yScreenSize * position.y / 100f);
		this.xSize = (int) (xScreenSize * position.width / 100f);
		this.ySize = (int) (yScreenSize * position.height / 100f);
	}
}
