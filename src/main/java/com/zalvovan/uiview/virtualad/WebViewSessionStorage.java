/*
 * Writes key/value pairs into a WebView page's window.sessionStorage by loading javascript: URLs,
 * then calls the page's savedItems() function, which the page must define.
 */
package com.zalvovan.uiview.virtualad;

import android.webkit.WebView;

import java.util.Map;
import java.util.Set;

public class WebViewSessionStorage {

    WebView webView;

    public WebViewSessionStorage(WebView webView) {
        this.webView = webView;
    }

    public void setItem(String key, String value) {
        if (null != webView) {
            // Because of the string concatenation, a null key or value reaches the page as the
            // text null inside the quotes.
            webView.loadUrl("javascript:(function(){window.sessionStorage.setItem('" + escapeJs(key) + "','" + escapeJs(value) + "');savedItems();})()");
        }
    }

    /**
     * All entries are written in one script through a single loadUrl; an empty map still calls
     * savedItems().
     */
    public void setItems(Map<String, String> map) {
        if (null != webView) {

            Set<String> keys = map.keySet();
            if (keys.isEmpty()) {
                webView.loadUrl("javascript:savedItems()");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("javascript:(function(){");

                for (String key : keys) {
                    String value = map.get(key);
                    stringBuilder.append("window.sessionStorage.setItem('");
                    stringBuilder.append(escapeJs(key)).append("','");
                    stringBuilder.append(escapeJs(value)).append("');");
                }

                stringBuilder.append("savedItems();})()");

                webView.loadUrl(stringBuilder.toString());
            }
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String text) {
        if (null == text) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example, it's becomes it\'s.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
