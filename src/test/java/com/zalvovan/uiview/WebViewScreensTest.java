/*
 * Opens each web-view screen through the Unity entry points and checks the URL it loads from the
 * StubServer. It also checks how each screen shows load errors and its reward and close states.
 * For customer support and cafe, it checks which links leave for the browser. States read per
 * handler are 0 opened, 1 closed, 2 not shown and 3 rewarded. The common web view is also reached
 * by its deep link, whose reward is passed on as a purchase deep link.
 */
package com.zalvovan.uiview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.unity.NMGCommonWebViewUnity;
import com.zalvovan.unity.NMGSessionUnity;
import com.zalvovan.unity.NMGUIViewUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.zalvovan.uiview.UIViewScreens.click;
import static com.zalvovan.uiview.UIViewScreens.finish;
import static com.zalvovan.uiview.UIViewScreens.id;
import static com.zalvovan.uiview.UIViewScreens.navigate;
import static com.zalvovan.uiview.UIViewScreens.state;
import static com.zalvovan.uiview.UIViewScreens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms of service, coupon, customer support, cafe and the common web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreensTest {
    @Test
    public void termsOfServiceClosesWhenBothAreAgreedAndStaysAgreed() throws Exception {
        TestHost.signIn();
        NMGUIViewUnity.nmg_uiview_show(TermsOfService.TERMS_OF_SERVICE, 40);
        assertEquals(0, state(40));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TermsOfServiceDialog);
        // Both documents load at once, each in its own WebView.
        assertEquals(StubServer.BASE + "/tos/terms", shadowOf(webView(dialog, "nm_tos_terms_webview")).getLastLoadedUrl());
        assertEquals(StubServer.BASE + "/tos/privacy", shadowOf(webView(dialog, "nm_tos_personal_webview")).getLastLoadedUrl());

        click(dialog, "nm_tos_terms_button_layout");
        // One agreement alone keeps the dialog open; the second closes it with 1.
        assertTrue(dialog.isShowing());
        click(dialog, "nm_tos_personal_button_layout");
        assertEquals(1, state(40));

        NMGUIViewUnity.nmg_uiview_show(TermsOfService.TERMS_OF_SERVICE, 41);
        // The agreement is kept, so a later show reports 1 at once and opens no new dialog.
        assertEquals(1, state(41));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void couponLoadsItsEventsClearsAnErrorAndRewards() throws Exception {
        TestHost.signIn();
        NMGUIViewUnity.nmg_uiview_show(Coupon.COUPON, 42);
        assertEquals(0, state(42));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CouponDialog);
        WebView page = webView(dialog, "nm_coupon_view_webview");
        assertEquals(StubServer.BASE + "/coupon/coupon/events", shadowOf(page).getLastLoadedUrl());

        // A failed load shows the error layout; a later clean load of the same URL hides it again
        // and shows the page.
        finish(page, true);
        assertEquals(View.VISIBLE, dialog.findViewById(id("nm_coupon_view_error_layout")).getVisibility());
        finish(page, false);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(id("nm_coupon_view_error_layout")).getVisibility());

        // The all-lowercase reward link is handled too and reports 3.
        assertTrue(navigate(page, "http://receiverewardok?action=" + StubServer.BASE + "/coupon/coupon/logs"));
        assertEquals(3, state(42));
        click(dialog, "nm_coupon_view_close");
        assertEquals(1, state(42));
    }

    @Test
    public void customerSupportOpensEachSubPageForThePlayer() throws Exception {
        TestHost.signIn();
        String playerId = NMGSessionUnity.nmg_session_getPlayerId();
        String[] pages = {"home", "faq", "consult", "guide", "myList"};
        for (int i = 0; i < pages.length; i++) {
            // The five page codes follow HOME in order, home to myList, on handlers 50 to 54.
            NMGUIViewUnity.nmg_uiview_show(CustomerSupport.HOME + i, 50 + i);
            assertEquals(0, state(50 + i));
            Dialog dialog = ShadowDialog.getLatestDialog();
            Uri url = Uri.parse(shadowOf(webView(dialog, "nm_customersupport_view_webview")).getLastLoadedUrl());
            // Every page loads the same /consult path; only urlparam and the player's userId vary.
            assertEquals(StubServer.BASE + "/consult", url.buildUpon().clearQuery().toString());
            assertEquals(pages[i], url.getQueryParameter("urlparam"));
            assertEquals(playerId, url.getQueryParameter("userId"));
            if (0 == i) {
                // The link check needs only one page, so it runs for home alone.
                leavesForOtherSitesOnly(webView(dialog, "nm_customersupport_view_webview"), StubServer.BASE + "/consult?urlparam=faq");
            }
            click(dialog, "nm_customersupport_view_close");
            assertEquals(1, state(50 + i));
        }
    }

    @Test
    public void cafeOpensItsGateway() throws Exception {
        TestHost.signIn();
        NMGUIViewUnity.nmg_uiview_show(Cafe.CAFE, 60);
        assertEquals(0, state(60));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(StubServer.BASE + "/cafe/gateway/login", shadowOf(webView(dialog, "nm_cafe_view_webview")).getLastLoadedUrl());
        leavesForOtherSitesOnly(webView(dialog, "nm_cafe_view_webview"), StubServer.BASE + "/cafe/board");
        click(dialog, "nm_cafe_view_close");
        assertEquals(1, state(60));
    }

    /** A link to the screen's own site stays in it; one to another site opens in the browser, away from the page's bridge. */
    private static void leavesForOtherSitesOnly(WebView page, String ownLink) {
        // Drains earlier started activities so the next one read is the browser's.
        while (null != shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
        }
        // A false result leaves the load to the WebView; true means the view handled the link by
        // starting a browser Intent.
        assertFalse(navigate(page, ownLink));
        assertTrue(navigate(page, "https://elsewhere.invalid/"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://elsewhere.invalid/", browser.getDataString());
    }

    @Test
    public void commonWebViewOpensTheGivenUrlAndRewards() throws Exception {
        TestHost.signIn();
        String url = StubServer.BASE + "/page/event-3";
        NMGCommonWebViewUnity.nmg_commonWebView_show(url, 70);
        assertEquals(0, state(70));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonWebViewDialog);
        WebView page = webView(dialog, "nm_common_webview_webview");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The same error-layout cycle as the coupon screen.
        finish(page, true);
        assertEquals(View.VISIBLE, dialog.findViewById(id("nm_common_webview_error_layout")).getVisibility());
        finish(page, false);
        assertEquals(View.GONE, dialog.findViewById(id("nm_common_webview_error_layout")).getVisibility());
        assertTrue(navigate(page, "http://receiveRewardOk?action=" + url));
        assertEquals(3, state(70));
        click(dialog, "nm_common_webview_close");
        assertEquals(1, state(70));

        NMGUIViewUnity.nmg_uiview_show(CommonWebView.COMMON_WEBVIEW, 71);
        // Through the generic show, the common web view reports 2 and does not open.
        assertEquals(2, state(71));

        // A deep link opens it too, and its reward goes on to the app event manager.
        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://common.webview?url=" + Uri.encode(url))));
        TestHost.await(() -> ShadowDialog.getLatestDialog() != dialog);
        WebView linked = webView(ShadowDialog.getLatestDialog(), "nm_common_webview_webview");
        assertEquals(url, shadowOf(linked).getLastLoadedUrl());
        // A reward link without an action starts the app event manager's purchase deep link with
        // resultCode 0.
        navigate(linked, "http://receiveRewardOk");
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("nmgoldenagegb://app.event.manager/purchase?resultCode=0", purchase.getDataString());
    }
}
