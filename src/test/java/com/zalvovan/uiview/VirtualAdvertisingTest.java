/*
 * Shows a modal virtual ad and follows its "next" link out through a deep link and back in at step
 * 2. It then closes the ad and checks that a deep link to a page off the ad server's site opens
 * nothing. adWebView finds the ad's WebView by scanning the shown dialogs. Each deep link the SDK
 * starts must be fed back through TestHost.activity.newIntent, as the system would deliver it. The
 * open state 0 is sent only after the first page finishes.
 */
package com.zalvovan.uiview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;
import com.zalvovan.uiview.virtualad.VirtualAdLoading;
import com.zalvovan.uiview.virtualad.VirtualAdModalView;
import com.zalvovan.unity.NMGUIViewUnity;
import com.zalvovan.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirtualAdvertisingTest {
    /** The ad's web view in the modal popup showing last, once its page has been fetched. */
    private static WebView adWebView() throws Exception {
        // A one-element array lets the lambda hand the found view out.
        WebView[] found = new WebView[1];
        TestHost.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Scans every shown dialog, so the last modal still showing wins.
                if (dialog instanceof VirtualAdModalView && dialog.isShowing()) {
                    found[0] = dialog.findViewById(Utils.getViewId(dialog.getContext(), "nm_virtual_ad_webview"));
                }
            }
            return null != found[0] && null != shadowOf(found[0]).getLastLoadedUrl();
        });
        return found[0];
    }

    @Test
    public void modalAdAtTheServersSizeGoesToStep2ThroughTheDeepLinkAndCloses() throws Exception {
        StubServer server = TestHost.signIn();
        // the SKU-list deep links that sign-in fires
        while (null != shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
        }
        // The show with code 8402 reports 2 and opens nothing.
        NMGUIViewUnity.nmg_uiview_show(8402, 11);
        assertEquals(2, TestHost.message(11).getInt("uiviewState"));

        NMGUIViewUnity.nmg_uiview_show(8400, 9);
        WebView webView = adWebView();
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The width is 80 percent of the screen, truncated to an int: a 1080-pixel screen gives
        // 864.
        assertEquals((int) (screenWidth * 80 / 100f), webView.getLayoutParams().width);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Open is reported once the page finishes loading, not when the dialog appears.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(0, TestHost.message(9).getInt("uiviewState"));

        // The page's "next" link: the ad comes back through nmgoldenagegb://virtual.ad at step 2.
        String next = url.substring(0, url.indexOf("/1.html")) + "/2.html";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "virtualad://next?url=" + next);
        Intent deepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("virtual.ad", deepLink.getData().getHost());
        TestHost.activity.newIntent(deepLink);
        // The loading dialog covers step 2 until its page finishes.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof VirtualAdLoading);
        Dialog loading = ShadowDialog.getLatestDialog();
        WebView step2 = adWebView();
        assertTrue(shadowOf(step2).getLastLoadedUrl().startsWith(next));
        shadowOf(step2).getWebViewClient().onPageFinished(step2, shadowOf(step2).getLastLoadedUrl());
        TestHost.await(() -> !loading.isShowing());

        shadowOf(step2).getWebViewClient().shouldOverrideUrlLoading(step2, "virtualad://close/explicit");
        assertEquals(1, TestHost.message(9).getInt("uiviewState"));
        // Step 2's page was fetched from the stub server.
        assertTrue(server.requests.contains("GET " + next.substring(StubServer.BASE.length())));

        // A link whose page is not on the ad server's site opens nothing.
        Dialog last = ShadowDialog.getLatestDialog();
        TestHost.activity.newIntent(new Intent(deepLink.getAction(), Uri.parse(deepLink.getDataString()
                .replaceAll("fileUrl=[^&]*", "fileUrl=" + Uri.encode("https://elsewhere.invalid/ad.html")))));
        // Each TestHost.message call takes handler 9's next message, so this keeps reading until
        // the 2 arrives.
        while (2 != TestHost.message(9).getInt("uiviewState")) {
        }
        // No dialog was opened for the foreign page.
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
