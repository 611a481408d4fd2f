/*
 * Calls NativeIAP the way Unity does: one instance, the current Unity activity for any Activity
 * parameter, and a game object and method name as the reply target. Each call is answered by a
 * message to Unity, read in order through BillingHost.reply(). While it waits, reply() launches
 * any activity the billing code has started, so store screens and the pay view run in the
 * meantime. createIAP picks the store that later calls use, so it must come before purchase,
 * consumeItems and getRemainTransactions. Empty or partial JSON input checks the failure codes
 * from IAPResponse.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;

import net.zalvovan.m.billing.raven.ext.NativeIAP;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.kr.NStoreIAP;
import net.zalvovan.m.billing.raven.impl.kr.OllehMarketIAP;
import net.zalvovan.m.billing.raven.impl.kr.UPlusAppMarketIAP;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static net.zalvovan.m.billing.raven.BillingHost.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NativeIAP as Unity calls it: one instance, the current activity for Activity parameters. */
@RunWith(RobolectricTestRunner.class)
public class NativeIAPTest {
    private final NativeIAP nativeIAP = new NativeIAP();
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestHost.launch();
        activity = UnityPlayer.currentActivity;
        // Clearing the started list lets the index of each screen in a test match the order of
        // that test's launches.
        BillingHost.started.clear();
    }

    @Test
    public void createIAPPicksTheStoreAndTheSettingsTakeEffect() throws Exception {
        nativeIAP.createIAP("UPlusAppMarket", false, "Main", "OnCreateIAP");
        assertEquals(0, reply().getInt("code"));
        nativeIAP.createIAP("", false, "Main", "OnCreateIAP");
        // An empty store name fails with INITIALIZE_FAIL.
        assertEquals(IAPResponse.INITIALIZE_FAIL.getResponse(), reply().getInt("code"));
        nativeIAP.getVersion("Main", "OnVersion");
        assertEquals(IAP.getVersion(), reply().getString("version"));

        nativeIAP.setZone("dev");
        assertTrue(Utility.isDevZone());
        nativeIAP.setNmsLogUrl(StubServer.BASE + "/nmslog");
        // These settings send logs to the server's nmslog path and turn on the SKU alert; both
        // take effect below, as the alert dialog and the logged entry.
        nativeIAP.setUseNmsLog(true);
        nativeIAP.setUseSkuAlert(true);
        // An empty json: the proxy has no store to list for.
        nativeIAP.skuList(activity, "{}", "Main", "OnSkuList");
        JSONObject answer = reply();
        // An empty JSON answers BILL_SERVER_ERROR with an empty skulist, not a parameter error.
        assertEquals(IAPResponse.BILL_SERVER_ERROR.getResponse(), answer.getInt("code"));
        assertEquals(0, answer.getJSONArray("skulist").length());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The log arrives at the server separately from the reply, so it is waited for.
        TestHost.await(() -> !server.billing.nmsLogs.isEmpty());
        assertEquals(20, server.billing.nmsLogs.get(0).getInt("I_LogDetailId"));
    }

    @Test
    public void skuListAnswersTheProductsOfTheKind() throws Exception {
        nativeIAP.skuList(activity, "{\"storeType\":\"NStore\",\"gameCode\":\"goldenagegb\",\"platformId\":\"P1\",\"kindType\":\"C\"}", "Main", "OnSkuList");
        JSONObject answer = reply();
        assertEquals(0, answer.getInt("code"));
        JSONArray skuList = answer.getJSONArray("skulist");
        assertEquals(2, skuList.length());
        // The answer keys are upper case; they hold the product code, the store's prefixed product
        // number, the display amount and the reward items.
        assertEquals("gold_100", skuList.getJSONObject(0).getString("PRODUCT_NO"));
        assertEquals("nstore.gold_100", skuList.getJSONObject(0).getString("STORE_PRODUCT_NO"));
        assertEquals("\u20a91200", skuList.getJSONObject(0).getString("DISP_AMOUNT"));
        assertEquals("gold", skuList.getJSONObject(0).getJSONArray("REWARD_ITEM").getJSONObject(0).getString("ITEMID"));
    }

    @Test
    public void purchaseIsAnsweredUnpaidByEachStore() throws Exception {
        String[] stores = {"NStore", "OllehMarket", "UPlusAppMarket"};
        Class<?>[] screens = {NStoreIAP.class, OllehMarketIAP.class, UPlusAppMarketIAP.class};
        // Answers by index: OllehMarket gives MARKET_ERROR, while the other two stores give
        // PURCHASE_CANCELD when their screens run unpaid.
        IAPResponse[] answers = {IAPResponse.PURCHASE_CANCELD, IAPResponse.MARKET_ERROR, IAPResponse.PURCHASE_CANCELD};
        for (int i = 0; i < stores.length; i++) {
            nativeIAP.createIAP(stores[i], false, "Main", "OnCreateIAP");
            assertEquals(0, reply().getInt("code"));
            String item = "{\"transactionId\":1000000001,\"applicationId\":\"goldenagegb\",\"productId\":\"gold_100\",\"platformId\":\"P1\"}";
            nativeIAP.purchase(activity, item, "Main", "OnPurchase");
            JSONObject answer = reply();
            // The store name is the assertion message, so a failure shows which store answered
            // wrongly.
            assertEquals(stores[i], answers[i].getResponse(), answer.getInt("code"));
            assertFalse(answer.has("purchase"));
            // Each round launches one screen, so index i is this round's screen, and it must
            // already have finished itself.
            assertEquals(screens[i], BillingHost.started.get(i).getClass());
            assertTrue(BillingHost.started.get(i).isFinishing());
        }
        // An empty json has no transaction to pay for.
        nativeIAP.purchase(activity, "{}", "Main", "OnPurchase");
        assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), reply().getInt("code"));
    }

    @Test
    public void consumeAndRemainAnswerFromTheStore() throws Exception {
        nativeIAP.createIAP("OllehMarket", false, "Main", "OnCreateIAP");
        // This reply is taken only so that later replies line up with the calls that caused them.
        reply();
        // serverResponse is a JSON string nested inside the JSON, hence the double escaping; it
        // lists one transaction with result 0.
        nativeIAP.consumeItems(activity, "{\"isPurchased\":true,\"serverResponse\":\"{\\\"resCode\\\":0,\\\"results\\\":[{\\\"transactionId\\\":\\\"1000000001\\\",\\\"result\\\":0}]}\"}", "Main", "OnConsume");
        assertEquals(0, reply().getInt("code"));
        nativeIAP.getRemainTransactions(activity, "Main", "OnRemain");
        JSONObject answer = reply();
        assertEquals(0, answer.getInt("code"));
        // After the consume, no remaining purchases are reported.
        assertEquals(0, answer.getJSONArray("purchases").length());

        // An empty json gives the store nothing to consume.
        nativeIAP.createIAP("NStore", false, "Main", "OnCreateIAP");
        reply();
        nativeIAP.consumeItems(activity, "{}", "Main", "OnConsume");
        // With NStore, an empty JSON answers NO_DATA.
        assertEquals(IAPResponse.NO_DATA.getResponse(), reply().getInt("code"));
    }

    @Test
    public void antiFraudOpensTheRefundPage() throws Exception {
        nativeIAP.antiFraud(activity, "{\"gameCode\":\"goldenagegb\",\"platformId\":\"P1\",\"platformCode\":\"1\"}", "Main", "OnFraud");
        // Without a storeType the call answers PARAMETER_INVALIDATE and opens no page.
        assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), reply().getInt("code"));

        nativeIAP.antiFraud(activity, "{\"storeType\":\"NStore\",\"gameCode\":\"goldenagegb\",\"platformId\":\"P1\",\"platformCode\":\"1\"}", "Main", "OnFraud");
        // reply() cannot be used here because the answer comes only when the page closes, so the
        // wait launches started activities until the pay view appears.
        TestHost.await(() -> {
            BillingHost.launchStarted();
            return !BillingHost.started.isEmpty();
        });
        PayView payView = (PayView) BillingHost.started.get(0);
        WebView page = (WebView) shadowOf(payView).getContentView();
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL must carry the game code and store type, and end with modeFlag=FR.
        assertTrue(url, url.contains("nmfraud.zalvovan.com/refund/main?gameCode=goldenagegb&storeType=NStore"));
        assertTrue(url, url.endsWith("&modeFlag=FR"));
        // The page closes itself: what it bought is taken through the remain flow (nothing here).
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        // Closing the window through the chrome client answers code 0 and finishes the pay view.
        assertEquals(0, reply().getInt("code"));
        assertTrue(payView.isFinishing());
    }
}
