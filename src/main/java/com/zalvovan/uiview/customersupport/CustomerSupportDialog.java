/*
 * Shows a support web page inside a dialog. onCreate finds its views by resource name, sets up a
 * WebView with JavaScript enabled, and loads the URL given to the constructor. The WebViewClient
 * keeps links on the start URL's host inside the dialog and opens store links and other hosts in
 * an outside activity. Per page, it also switches the progress bar, error layout, title and back
 * button. The WebChromeClient turns page alerts and confirms into native dialogs, and for file
 * chooser requests it stores the WebView's callback and asks the FileUploader to pick an image.
 * The hosting activity must forward results to onActivityResult, which either hands the chosen
 * file to the FileUploader or delivers it to the stored callback.
 */
package com.zalvovan.uiview.customersupport;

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
import android.webkit.ConsoleMessage;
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

public class CustomerSupportDialog extends ZalvovanDialog {
    static final String TAG = CustomerSupportDialog.class.getName();

    /**
     * Any URL containing this prefix is opened outside the dialog, even when it is on the start
     * page's host.
     */
    private final String MARKET_LINK_URL = "market://details?id=";

    WebView webView;
    Activity activity;
    FileUploader fileUploader;
    String url;
    /**
     * Set by onReceivedError and read in onPageFinished. It is reset at each page start and each
     * in-dialog navigation, so one failed load does not hide the next page.
     */
    boolean isError = false;

    TextView titleTextView;
    private View strokeView;

    /**
     * Passed to the FileUploader; onActivityResult ignores results that carry any other request
     * code.
     */
    public static final int UPLOAD_FILE_REQUEST_CODE = 40828;
    /**
     * Pending chooser callbacks: the first comes from the openFileChooser overloads, the second
     * from onShowFileChooser. While either is set, onActivityResult answers it instead of
     * uploading, then clears it.
     */
    ValueCallback<Uri> valueCallback;
    ValueCallback<Uri[]> valueCallbackForLollipop;

    /**
     * The activity is used for resources, dialogs and starting intents. The url is the start page,
     * and its host limits which links stay inside the dialog.
     */
    public CustomerSupportDialog(Activity activity, int style, String url) {

        super(activity, style);
        this.activity = activity;
        this.url = url;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Every view is looked up by resource name at runtime, so the layout must keep these
        // names; most of the returned views are used without null checks.
        setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_view"));

        final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_view_progressbar"));
        final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_view_error_layout"));

        webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_view_webview"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        // With no cache and no saved form data, each load goes to the network and leaves no form
        // entries behind.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);

        // A fixed 100 percent text zoom stops the system font scale from resizing the page text;
        // it is applied only above ICE_CREAM_SANDWICH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webView.getSettings().setTextZoom(100);

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);

        final Button backpressedButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_view_backpressed"));
        backpressedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps back through the WebView history; when no history is left, the button
                // hides itself rather than closing the dialog.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }
            }
        });

        Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_view_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel notifies any cancel listener and dismisses the dialog through the dismiss
                // override below, which also clears activity and url.
                cancel();
                dismiss();
            }
        });

        titleTextView = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_view_title"));
        initStrokeView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted : " + url);
                // Clearing the flag here means an error only counts if onReceivedError fires for
                // this load before onPageFinished.
                isError = false;
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading : " + url);
                isError = false;
                // String.valueOf turns a null url (after dismiss) into the text "null", whose
                // parsed host is null; TextUtils.equals then matches only links that have no host.
                boolean returnValue;
                // The store, and any site other than the support site, open outside the app.
                if (url.contains(MARKET_LINK_URL) || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(CustomerSupportDialog.this.url)).getHost())) {
                    // If no activity can handle the link, the exception is logged. True is still
                    // returned, so the WebView never loads the link itself.
                    try {
                        Intent marketintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(marketintent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    returnValue = true;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // For a link on the same host, the default result lets the WebView load it;
                    // the progress bar stays visible until onPageFinished hides it.
                    returnValue = super.shouldOverrideUrlLoading(view, url);
                }
                return returnValue;
            }

            // Shows the page title after getWebViewTitle has blanked unsuitable ones; a null view
            // or title view is only logged.
            private void setTitle(WebView view) {
                if (view == null)
                    Log.e(TAG, "webView is null");
                else if (titleTextView == null)
                    Log.e(TAG, "titleTextView is null");
                else {
                    String title = getWebViewTitle(view);
                    titleTextView.setText(title);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v(TAG, "onPageFinished : " + url);
                setTitle(view);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // onPageFinished also runs after a failed load, so the error flag decides here
                // whether the page or the error layout is shown; on error the title is blanked.
                if (isError) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    titleTextView.setText("");
                } else {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }

                // The back button follows the WebView history after every finished page.
                if (webView.canGoBack()) {
                    backpressedButton.setVisibility(View.VISIBLE);
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError : " + CustomerSupportDialog.this.url);
                isError = true;
                // On an error, the back button is shown when history exists, so the user can step
                // away from the failed page.
                if (webView.canGoBack()) {
                    backpressedButton.setVisibility(View.VISIBLE);
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                Log.w(TAG, "onJsAlert : " + message);

                if (activity == null) {
                    Log.w("webview", "this activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w("webview", "this activity is closed");
                    result.cancel();
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Log.w(TAG, "onJsConfirm : " + message);
                if (activity == null) {
                    Log.w("webview", "this activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w("webview", "this activity is closed");
                    result.cancel();
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Each page console message goes to the app log at error level; returning true
                // marks it as handled.
                Log.e("Console Webview", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }

            @Override
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                // For Android 5.0+
                Log.v(TAG, "onShowFileChooser");
                valueCallbackForLollipop = filePathCallback;
                fileUploader.openSelectImage();
                return true;
            }

            // For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> file) {
                Log.v(TAG, "openFileChooser For Android < 3.0");
                valueCallback = file;
                fileUploader.openSelectImage();
            }

            // For For Android 3.0+
            public void openFileChooser(ValueCallback<Uri> file, String acceptType) {
                Log.v(TAG, "openFileChooser For For Android 3.0+");
                valueCallback = file;
                fileUploader.openSelectImage();
            }

            // For For Android 4.1+
            public void openFileChooser(ValueCallback<Uri> file, String acceptType, String capture) {
                Log.v(TAG, "openFileChooser For For Android 4.1+");
                valueCallback = file;
                fileUploader.openSelectImage();
            }
        });

        // Created before loadUrl, so it exists by the time a page can request a chooser or call
        // the interface below. It gets the same request code that onActivityResult checks.
        fileUploader = new FileUploader(activity, webView, UPLOAD_FILE_REQUEST_CODE);

        // Exposes fileUploader to page scripts under the name ZalvovanS; on API 17 and later, only
        // its methods annotated with JavascriptInterface are reachable.
        webView.addJavascriptInterface(fileUploader, "ZalvovanS");

        webView.loadUrl(url);
    }


    @Override
    public void dismiss() {
        // With activity cleared, later alert and confirm requests are cancelled at once, and the
        // host check in shouldOverrideUrlLoading compares against a null host.
        activity = null;
        url = null;
        super.dismiss();
    }


    @Override
    public void onBackPressed() {
        // System back walks the web history first; the dialog's default back handling runs only
        // when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The stroke view is optional: it is looked up by name, and if it is missing, only a warning
     * is logged.
     */
    private void initStrokeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_stroke_view"));
        if (strokeView == null)
            Log.w(TAG, "nm_customersupport_stroke_view is not found. nm_customersupport_view.xml is modified?");
    }


    /**
     * Returns an empty string for empty titles, titles containing "://" such as a URL, and titles
     * longer than 50 characters. For example, a 51-character title gives "" while a 50-character
     * one is kept.
     */
    final String getWebViewTitle(WebView webView) {
        String title = webView.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "";
        } else if (title.contains("://")) {
            title = "";
        } else if (title.length() > 50) {
            title = "";
        }
        return title;
    }


    /**
     * Must be called by the host activity for its results. With no WebView callback pending, the
     * result belongs to the FileUploader's own upload path; otherwise the pending callback
     * receives the picked Uri, or null when data is missing or resultCode is not RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPLOAD_FILE_REQUEST_CODE) {
            if (fileUploader != null && valueCallback == null && valueCallbackForLollipop == null) {
                // With no data, the page is told through callJSCallback that the user cancelled,
                // and no upload starts.
                if (data == null) {
                    Log.w(TAG, "data is null");
                    // 131073: user-canceled result code reported to the page
                    fileUploader.callJSCallback(String.valueOf(131073), "USER_CANCELED");
                    return;
                }
                Uri filePath = data.getData();
                fileUploader.executeUpload(filePath);
            }

            if (valueCallback != null) {
                if (data == null) {
                    // Null is still delivered so the WebView gets an answer. The callback is then
                    // cleared so the next chooser request can store a new one, and the return
                    // skips the branch below.
                    valueCallback.onReceiveValue(null);
                    valueCallback = null;
                    Log.w(TAG, "data is null");
                    return;
                }

                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                valueCallback.onReceiveValue(result);
                valueCallback = null;
            }

            if (valueCallbackForLollipop != null) {
                if (data == null) {
                    valueCallbackForLollipop.onReceiveValue(null);
                    valueCallbackForLollipop = null;
                    Log.w(TAG, "data is null");
                } else {
                    // The newer callback takes an array. A picked file gives one element, and a
                    // result other than RESULT_OK with data present gives a one-element array
                    // holding null.
                    Uri result[] = new Uri[1];
                    result[0] = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                    valueCallbackForLollipop.onReceiveValue(result);
                    valueCallbackForLollipop = null;
                }
            }
        }
    }
}
