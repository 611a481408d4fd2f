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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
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
        CustomShop.setNickname("Ardent");
        NMGUIViewUnity.nmg_uiview_show(CustomShop.CUSTOM_SHOP, 7);
        assertEquals(0, TestHost.message(7).getInt("uiviewState"));
        Dialog shop = ShadowDialog.getLatestDialog();
        WebView webView = shop.findViewById(Utils.getViewId(shop.getContext(), "nm_customshop_webview"));
        String url = shadowOf(webView).getLastLoadedUrl();
        String playerId = SessionImpl.getInstance().getPlayerID();
        assertTrue(url, url.startsWith(SessionImpl.getInstance().getUrl("customShopUrl") + "/goldenagegb?language="));
        assertTrue(url, url.contains("&playerId=" + playerId + "&kindType=C&marketCode=googleplay&countryCode=KR&nickName=Ardent"));

        NMGUIViewUnity.nmg_uiview_show(CustomShop.CUSTOM_SHOP, 8);
        assertEquals(2, TestHost.message(8).getInt("uiviewState"));

        // The page reports its shelf, then the user taps a product.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "customshop://impress/shop?personId=p1&products=[\"gem_100\"]");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "customshop://click?personId=p1&productCode=gem_100&patternCode=shelf&campaignId=c1");
        Uri purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("nmiapgoldenagegb://purchase", purchase.getScheme() + "://" + purchase.getHost());
        assertEquals("gem_100", purchase.getQueryParameter("productCode"));
        assertEquals("custom.shop/purchase", purchase.getQueryParameter("callbackUri"));

        // The billing module's answer comes back by deep link.
        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://custom.shop/purchase?resultCode=0")));
        assertEquals(3, TestHost.message(7).getInt("uiviewState"));
        shop.findViewById(Utils.getViewId(shop.getContext(), "nm_customshop_close_button")).performClick();
        assertEquals(1, TestHost.message(7).getInt("uiviewState"));
    }

    @Test
    public void badgeCountsTheItemIdsTheBillingModuleReports() throws Exception {
        TestHost.signIn();
        List<Integer> count = new ArrayList<>();
        CustomShop.requestBadgeCount((Result result, int items) -> count.add(items));
        // Sign-in fires SKU-list deep links of its own; the badge's is the one that calls back to
        // custom.shop/badge.
        List<String> callbacks = new ArrayList<>();
        TestHost.await(() -> {
            Intent next;
            while (null != (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())) {
                if (null != next.getData()) {
                    callbacks.add(next.getData().getQueryParameter("callbackUri"));
                }
            }
            return callbacks.contains("custom.shop/badge");
        });
        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://custom.shop/badge?resultCode=0&ids=gem_100,gem_550")));
        TestHost.await(() -> !count.isEmpty());
        assertEquals(2, (int) count.get(0));
    }
}
