/*
 * Routes a show request for an integer UI type to the IUIView registered for an inclusive range
 * containing that type, or tells the listener it failed. Ranges are kept in a map sorted by lower
 * bound, and one shared instance comes from getInstance.
 */
package com.zalvovan.core;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.plugin.IUIView;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class UIViewManager {

	final static private String TAG = UIViewManager.class.getName();
	
	private NavigableMap<Integer, UIViewRange> uiViewMap
		= new TreeMap<Integer, UIViewRange>();
	
	class UIViewRange {
		public int upper;
		public IUIView view;
	}
	
	public void show(final int type, final UIViewListener listener) {

		IUIView iview = findUIView(type);
		
		if (iview == null) {
			if (listener != null) {
				Log.e(TAG, "Not Supported UIView: " + type);
				listener.onFailed();
			}
		}
		else {
			iview.show(type, listener);
		}
	}

	private IUIView findUIView(int type) {
		
		// Takes the range with the greatest lower bound not above type, then checks its upper
		// bound: with 100–199 registered, 150 matches but 250 gives null.
		Map.Entry<Integer, UIViewRange> entry
			= uiViewMap.floorEntry(type);
		
		return entry == null
			? null
			: type <= entry.getValue().upper
				? entry.getValue().view
				: null;
	}
	
	
	void addUIView(int lower, int upper, IUIView view) {
		UIViewRange range = new UIViewRange();
		range.upper = upper;
		range.view = view;
		// Registering again with the same lower bound replaces the earlier range.
		uiViewMap.put(lower, range);
	}
	
	
	UIViewManager() {
		// nothing.
	}
	
	/**
	 * The instance is built when getInstance first loads this holder class.
	 */
	private static class UIViewManagerHolder {
		final static UIViewManager instance = new UIViewManager();
	}
	
	public static UIViewManager getInstance() {
		return UIViewManagerHolder.instance;
	}
}
