/*
 * Decides which URLs the CPA web view handles itself. First it passes the URL to b.a().a(...), and
 * a "redirectCPA" answer ends handling. Next, URLs accepted by com.nhn.a.a.a.c.a_2.a go to
 * handleCpaUrl, which for CPA_GIVE_GOAL forwards the URI and its resultCode to the view's
 * resultListener. Any exception reports SDK_PROCESSING_ERROR and finishes the activity. Connection
 * errors show a network-check dialog.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.a.a.d;
import com.nhn.a.a.f;

class NIAPCPAWebView$mWebViewClient extends WebViewClient {
	NIAPCPAWebView webView;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// Returning true keeps the WebView from loading the URL itself.
			if (b.a().a(webView.activity, view, url).equals("redirectCPA"))
				return true;

			if (com.nhn.a.a.a.c.a_2.a(url)) {
				handleCpaUrl(url);
				return true;
			}

		} catch (Exception e) {
			// Covers failures in either check and in handleCpaUrl, so a throwing handler closes
			// the hosting activity.
			webView.errorHandler.a(com.nhn.a.a.a.b.a_2.a(d.SDK_PROCESSING_ERROR.a(), d.SDK_PROCESSING_ERROR.b()));
			webView.activity.finish();

			return false;

		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	private void handleCpaUrl(String url){
		Uri uri = Uri.parse(url);

		// When f.a returns null for the host, nothing is done, yet shouldOverrideUrlLoading still
		// returns true.
		f action = f.a(uri.getHost());

		if(null == action)
			return;

		switch(action){
			case CPA_GIVE_GOAL :
				String resultCode = uri.getQueryParameter("resultCode");
				com.nhn.a.a.b.a().a(uri, resultCode, webView.resultListener);
				break;
		}
	}


	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Only connection failures get the dialog; every other error code takes the default
		// handling.
		if (errorCode == WebViewClient.ERROR_CONNECT) {
			new AlertDialog.Builder(webView.activity).setMessage("네트워크 연결 상태를 확인해주세요").setPositiveButton("확인", null).show();
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
