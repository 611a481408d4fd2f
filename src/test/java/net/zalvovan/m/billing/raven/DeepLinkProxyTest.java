/*
 * Opens DeepLinkProxy with nmiap URIs, as the SDK's web screens would. It checks the deep link the
 * proxy sends back to the game, read through BillingHost.deepLink(), and what the billing server
 * recorded. Each test starts with TestHost.launch() and an empty transaction map, so transaction
 * counts refer only to that test. The two nested subclasses replace the store screens' purchase
 * calls with ones that answer their own listeners at once, which gives a paid path without a store
 * app.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cynetix.lguiab.vo.IAPLibSetting;
import com.kt.olleh.inapp.OnInAppListener;
import com.zalvovan.TestHost;
import com.zalvovan.stub.BillingEndpoints;
import com.zalvovan.stub.StubServer;

import net.zalvovan.m.billing.raven.impl.kr.OllehMarketIAP;
import net.zalvovan.m.billing.raven.impl.kr.UPlusAppMarketIAP;
import net.zalvovan.m.billing.raven.pay.proxy.DeepLinkProxy;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.zalvovan.m.billing.raven.BillingHost.deepLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nmiap deep links the SDK's web screens fire, and the deep link back to the game. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkProxyTest {
    private static final String PURCHASE = "nmiapgoldenagegb://purchase?gameCode=goldenagegb&productCode=gold_100&playerId=P1"
            + "&callbackUri=custom.shop/purchase&campaignId=c7";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.launch();
        // Cleared so that the count checked later covers only this test's purchase.
        server.billing.transactions.clear();
    }

    private static void open(String uri) {
        // setup() takes the activity through create, start and resume, so the proxy handles the
        // URI during this call.
        Robolectric.buildActivity(DeepLinkProxy.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    /** LG U+'s store screen where the user pays: the dialog answers the screen's own listener with a receipt. */
    public static class PaidUPlusAppMarketIAP extends UPlusAppMarketIAP {
        @Override
        public void lguIABpopPurchaseDlg(Activity activity, String appId, String productId, String arg1, String arg2, IAPLibSetting setting) {
            // Answers from inside the dialog call itself, so the purchase completes before the
            // screen's setup returns.
            setting.listener.lguIABonItemPurchaseComplete("T1", "receipt of " + productId);
        }
    }

    /** KT's store screen where the user pays: the market answers the screen's own listener with an order. */
    public static class PaidOllehMarketIAP extends OllehMarketIAP {
        private OnInAppListener market;

        @Override
        public void init(OnInAppListener listener) {
            // Keeps the listener for purchase, which has no other way to reach it, so init must
            // run before purchase.
            market = listener;
        }

        @Override
        public void purchase(String appId, String itemId) {
            market.OnResultPurchase(itemId, "O1", "secret of " + itemId);
        }
    }

    @Test
    public void purchaseRegistersAndTheUnpaidStoreAnswerGoesBackToTheGame() throws Exception {
        open(PURCHASE + "&storeType=NStore");
        // With NStore and no paid screen, the answer is resultCode 5 with a URL-encoded message,
        // yet a transaction is still registered.
        assertEquals("nmgoldenagegb://custom.shop/purchase?resultCode=5&resultMsg=Purchase%20is%20canceled.", deepLink());
        BillingEndpoints.Transaction transaction = server.billing.transactions.values().iterator().next();
        // The registered id is expected to begin with the digit 6, and the product id to carry the
        // "nstore." prefix in front of the product code.
        assertTrue(String.valueOf(transaction.transactionId).startsWith("6"));
        assertEquals("nstore.gold_100", transaction.productId);

        // Without a storeType nothing is registered.
        open(PURCHASE);
        // Without a storeType the answer is resultCode 2, and the transaction count stays at the
        // single one registered above.
        assertEquals("nmgoldenagegb://custom.shop/purchase?resultCode=2&resultMsg=Invalid%20parameter.%20Check%20your%20parameter.", deepLink());
        assertEquals(1, server.billing.transactions.size());
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndConsumed() throws Exception {
        String[] stores = {"UPlusAppMarket", "OllehMarket"};
        Class<?>[] screens = {PaidUPlusAppMarketIAP.class, PaidOllehMarketIAP.class};
        for (int i = 0; i < stores.length; i++) {
            open(PURCHASE + "&storeType=" + stores[i]);
            Intent[] store = new Intent[1];
            // A one-element array lets the lambda keep the intent; the wait lasts until the proxy
            // has started the store screen.
            TestHost.await(() -> null != (store[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
            // Builds the paying subclass instead of the class the intent names, while passing on
            // the proxy's intent.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), store[0]).setup();
            assertEquals(stores[i], "nmgoldenagegb://custom.shop/purchase?resultCode=0&resultMsg=Success", deepLink());
        }
        // Every transaction, from both stores, must be verified, and the device must have no
        // pending transactions left, which shows each purchase was consumed.
        assertTrue(server.billing.transactions.values().stream().allMatch(transaction -> transaction.verified));
        assertTrue(DataManager.loadTransactions(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void skuListIsStoredUnderTheKey() throws Exception {
        open("nmiapgoldenagegb://skulist?storeType=OllehMarket&gameCode=goldenagegb&playerId=P1&storedKey=NMSkuList&callbackUri=custom.shop/skulist");
        // The callback echoes the storedKey back to the game.
        assertEquals("nmgoldenagegb://custom.shop/skulist?resultCode=0&resultMsg=Success&storedKey=NMSkuList", deepLink());
        // The list is stored as a JSON array string in the default shared preferences, under the
        // name given by storedKey.
        JSONArray stored = new JSONArray(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("NMSkuList", null));
        assertEquals(2, stored.length());
        assertEquals("gold_100", stored.getJSONObject(0).getString("productCode"));
        assertEquals("\u20a91200", stored.getJSONObject(0).getString("dispAmount"));
    }
}
