package net.talveren.unitywebview;

import android.webkit.WebViewClient;

/**
 * The web view's client: pages and the links on them open inside the web view.
 */
class WebViewPluginClient extends WebViewClient {
    final WebViewSetupRunnable setup;

    WebViewPluginClient(WebViewSetupRunnable setup) {
        super();
        this.setup = setup;
    }
}
