package com.zalvovan.uiview.virtualad;

import com.zalvovan.UIView.UIViewListener;

public interface VirtualAdPopup {
	// Set data & event listener
	public void initialize(VirtualAdLogData logData, String url, Rect position, UIViewListener uiviewListener, LoadingListener loadingListener);
	
	// Request for open popup
	public void open();
	
	// Request for close popup
	public void close();
	
	// If popup is showing status.
	public boolean isShow();
	
	/**
	 * True only while showing with a log step other than 1.
	 */
	public boolean hasInteraction();
	
	void closeByDismiss();
	
	void closeByStartGame();
	
	void closeByOtherAD();

	public boolean isCancellable();
	public void cancel();
	
	public interface LoadingListener {
		/**
		 * isAbnormal is true when the popup could not be opened.
		 */
		void onLoad(boolean isAbnormal);
	}
}
