/*
 * Writes key/value pairs into the page's window.sessionStorage by loading javascript: URLs into a
 * WebView, quoting each key and value with JSONObject.quote; setItems batches all pairs into one
 * script.
 */
package com.zalvovan.uiview.customshop;

import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

public class WebViewSessionStorage {
    WebView webView;

    public WebViewSessionStorage(WebView webView) {
        this.webView = webView;
    }

    /**
     * String.valueOf turns a null key or value into the text "null", which is then stored as that
     * string.
     */
    public void setItem(String key, String value) {
        if (webView != null) {
            webView.loadUrl("javascript:(function(){window.sessionStorage.setItem(" + JSONObject.quote(String.valueOf(key)) + "," + JSONObject.quote(String.valueOf(value)) + ");})()");
        }
    }

    public void setItems(Map<String, String> items) {

        if (webView != null) {
            Set<String> keys = items.keySet();

            // An empty map injects no script at all.
            if (!keys.isEmpty()) {
                StringBuilder sb = new StringBuilder();

                sb.append("javascript:(function(){");

                // All pairs go into one immediately invoked function, so a single loadUrl sets
                // every item; example: {"SkuList":"a"} produces one setItem("SkuList","a") call.
                for (String key : keys) {
                    String value = items.get(key);

                    // keys and values are quoted as JS string literals
                    sb.append("window.sessionStorage.setItem(");
                    sb.append(JSONObject.quote(String.valueOf(key)));
                    sb.append(",");
                    sb.append(JSONObject.quote(String.valueOf(value)));
                    sb.append(");");
                }

                sb.append("})()");

                webView.loadUrl(sb.toString());
            }
        }
    }
}
