/*
 * WebView holding the activity and two handlers that its client reads; the constructor passes a
 * null context to WebView.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.webkit.WebView;

public class NIAPCPAWebView extends WebView {

	com.nhn.a.a.a_2 errorHandler;
	com.nhn.a.a.a_2 resultListener;
	Activity activity;

	protected NIAPCPAWebView() {
		super(null);
	}
}
