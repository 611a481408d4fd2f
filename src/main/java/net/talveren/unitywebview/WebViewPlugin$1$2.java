package net.talveren.unitywebview;

import android.webkit.WebViewClient;

/**
 * The web view's client: pages and the links on them open inside the web view.
 */
class WebViewPlugin$1$2 extends WebViewClient {
    final WebViewSetupRunnable setup;

    WebViewPlugin$1$2(WebViewSetupRunnable setup) {
        super();
        this.setup = setup;
    }
}
