/*
 * Sends each page console message to the Android debug log under the tag Webview, holding the
 * setup runnable it was built with.
 */
package net.talveren.unitywebview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class WebViewConsoleChromeClient extends WebChromeClient {
    final WebViewSetupRunnable setup;

    WebViewConsoleChromeClient(WebViewSetupRunnable setup) {
        super();
        this.setup = setup;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("Webview", message.message());
        // Returning true tells WebView the message has been handled.
        return true;
    }
}
