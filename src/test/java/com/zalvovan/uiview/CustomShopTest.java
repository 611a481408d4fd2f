package com.zalvovan.uiview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalvovan.Result;
import com.zalvovan.TestHost;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.unity.NMGUIViewUnity;
import com.zalvovan.util.Utils;

import net.zalvovan.m.billing.raven.pay.proxy.DeepLinkProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomShopTest {
    @Test
    public void shopPageCarriesTheNicknameAndAClickFiresThePurchaseLink() throws Exception {
        TestHost.signIn();
        // the SKU-list deep links that sign-in fires
        while (null != shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
        }
        // The nickname is set before show so it reaches the URL as nickName.
        CustomShop.setNickname("Ardent");
        NMGUIViewUnity.nmg_uiview_show(CustomShop.CUSTOM_SHOP, 7);
        // Handler 7 also receives the later states of this shop, 3 and then 1.
        assertEquals(0, TestHost.message(7).getInt("uiviewState"));
        Dialog shop = ShadowDialog.getLatestDialog();
        WebView webView = shop.findViewById(Utils.getViewId(shop.getContext(), "nm_customshop_webview"));
        String url = shadowOf(webView).getLastLoadedUrl();
        String playerId = SessionImpl.getInstance().getPlayerID();
        // The URL starts with the server's customShopUrl plus the game path and carries player,
        // kind C, market, country KR and nickname as query parameters in that order.
        assertTrue(url, url.startsWith(SessionImpl.getInstance().getUrl("customShopUrl") + "/goldenagegb?language="));
        assertTrue(url, url.contains("&playerId=" + playerId + "&kindType=C&marketCode=googleplay&countryCode=KR&nickName=Ardent"));

        NMGUIViewUnity.nmg_uiview_show(CustomShop.CUSTOM_SHOP, 8);
        // A second show while the shop is open answers 2 to the new handler only.
        assertEquals(2, TestHost.message(8).getInt("uiviewState"));

        // The page reports its shelf, then the user taps a product.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "customshop://impress/shop?personId=p1&products=[\"gold_100\"]");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "customshop://click?personId=p1&productCode=gold_100&patternCode=shelf&campaignId=c1");
        // The click starts a purchase deep link, and its callbackUri tells the billing module
        // where to send its answer.
        Uri purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("nmiapgoldenagegb://purchase", purchase.getScheme() + "://" + purchase.getHost());
        assertEquals("gold_100", purchase.getQueryParameter("productCode"));
        assertEquals("custom.shop/purchase", purchase.getQueryParameter("callbackUri"));

        // The billing module's answer comes back by deep link.
        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://custom.shop/purchase?resultCode=0")));
        // The purchase answer reaches handler 7 of the first show, not handler 8.
        assertEquals(3, TestHost.message(7).getInt("uiviewState"));
        // Closing through the button ends with state 1 on the same handler.
        shop.findViewById(Utils.getViewId(shop.getContext(), "nm_customshop_close_button")).performClick();
        assertEquals(1, TestHost.message(7).getInt("uiviewState"));
    }

    @Test
    public void badgeCountsTheProductIdsTheBillingModuleReports() throws Exception {
        TestHost.signIn();
        List<Integer> count = new ArrayList<>();
        // Each callback records the item count it receives.
        CustomShop.requestBadgeCount((Result result, int items) -> count.add(items));
        // A second request before the answer gets its own.
        CustomShop.requestBadgeCount((Result result, int items) -> count.add(items));
        // Android delivers the deep links: nmiap ones to the billing module, the answers to the game.
        TestHost.await(() -> {
            Intent next;
            while (null != (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())) {
                // String.valueOf turns a null scheme into "null", so such an intent goes to the
                // activity instead of throwing.
                if (String.valueOf(next.getScheme()).startsWith("nmiap")) {
                    Robolectric.buildActivity(DeepLinkProxy.class, next).setup();
                } else {
                    TestHost.activity.newIntent(next);
                }
            }
            // await repeats the relaying until both callbacks have counted.
            return 2 == count.size();
        });
        // The game's kind-C products for its market: gold_100 and gold_550.
        assertEquals(Arrays.asList(2, 2), count);
    }
}
