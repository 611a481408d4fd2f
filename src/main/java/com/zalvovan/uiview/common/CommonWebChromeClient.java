/*
 * Shows the page's JavaScript alert and confirm calls as native dialogs owned by the given
 * activity. Each handler settles the JsResult once. It confirms on OK and cancels on Cancel, on
 * back or outside touch, or at once when no live activity is available. Returning true tells
 * WebView the app handles the dialog itself, so the page's script stays paused until the result is
 * settled.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalvovan.Log;

/**
 * CommonWebView용 WebChromeClient
 */
public class CommonWebChromeClient extends WebChromeClient {
    private static final String TAG = CommonWebChromeClient.class.getName();

    /**
     * The window that owns the dialogs. It may be null, so both handlers check it before building
     * a dialog.
     */
    private Activity activity;

    public CommonWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * alert창이 표시될 때 콜백된다.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Without a usable activity no dialog can be shown, so the result is cancelled at once; an
        // unsettled result would keep the page's script waiting.
        if (activity == null) {
            Log.w(TAG, "onJsAlert. activity is null");
            result.cancel();
        } else if (activity.isFinishing()) {
            Log.w(TAG, "onJsAlert. activity is finishing");
            result.cancel();
        } else {
            // The alert offers only OK, so confirm and cancel both simply let the page's alert()
            // return.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
        }
        // True in every branch, including the cancelled ones, so WebView never falls back to its
        // own default dialog.
        return true;
    }

    /**
     * confirm창이 표시될 때 콜백된다.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (activity == null) {
            Log.w(TAG, "onJsConfirm. activity is null");
            result.cancel();
        } else if (activity.isFinishing()) {
            Log.w(TAG, "onJsConfirm. activity is finishing");
            result.cancel();
        } else {
            // The page's confirm() returns true only through the OK button; every other way out
            // cancels and returns false.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
        }
        return true;
    }
}
