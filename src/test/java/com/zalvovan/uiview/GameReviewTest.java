/*
 * Plays one GameReview sequence on handlers 4 to 7, after signing in on a device where market:
 * links resolve to a store activity. The calls must run in this order because the review's counts
 * and status carry over between shows. First comes a "later" close, then a skipped show, then a
 * show failed by a revoked game token. Last is an opened show in which the user sends an opinion
 * and is rewarded. A uiviewState of 0 means opened, 1 closed, 2 not shown and 3 rewarded.
 */
package com.zalvovan.uiview;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.zalvovan.TestHost;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.stub.CoreEndpoints;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGUIViewUnity;
import com.zalvovan.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameReviewTest {
    /** Signs in on a device whose app store opens market:// links, as the review needs. */
    private static StubServer signInWithStore() throws Exception {
        // Drops messages left over from earlier, so only this sequence's messages are read.
        TestHost.messages.clear();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, marketLinks);
        return TestHost.signIn();
    }

    private static void click(Dialog dialog, String id) {
        // Clicks without running the main looper, unlike UIViewScreens.click.
        dialog.findViewById(Utils.getViewId(dialog.getContext(), id)).performClick();
    }

    /** One sequence: the review's counts and status stay in the SDK's preferences. */
    @Test
    public void laterThenEveryAccessCountthShowOpensAndASentOpinionIsRewarded() throws Exception {
        StubServer server = signInWithStore();
        NMGUIViewUnity.nmg_uiview_show(GameReview.GAME_REVIEW, 4);
        assertEquals(0, TestHost.message(4).getInt("uiviewState"));
        click(ShadowDialog.getLatestDialog(), "dialog_later");
        assertEquals(1, TestHost.message(4).getInt("uiviewState"));

        // accessCount 2: the second show is skipped.
        NMGUIViewUnity.nmg_uiview_show(GameReview.GAME_REVIEW, 5);
        assertEquals(2, TestHost.message(5).getInt("uiviewState"));

        // The server's error code (a game token it did not issue) fails the show.
        CoreEndpoints.Player player = server.core.players.get(SessionImpl.getInstance().getPlayerID());
        String gameToken = player.gameToken;
        // The stub rejects a token it did not issue; the real token is put back before the next
        // show so that show can open.
        player.gameToken = "revoked";
        NMGUIViewUnity.nmg_uiview_show(GameReview.GAME_REVIEW, 6);
        assertEquals(2, TestHost.message(6).getInt("uiviewState"));
        player.gameToken = gameToken;

        // The third show opens; the user sends an opinion from the review page.
        NMGUIViewUnity.nmg_uiview_show(GameReview.GAME_REVIEW, 7);
        assertEquals(0, TestHost.message(7).getInt("uiviewState"));
        click(ShadowDialog.getLatestDialog(), "dialog_opinion");
        Dialog page = ShadowDialog.getLatestDialog();
        WebView webView = page.findViewById(Utils.getViewId(page.getContext(), "nm_review_view_webview"));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The opinion button loads a reply page under reviewUrl for this game.
        assertEquals(SessionImpl.getInstance().getUrl("reviewUrl") + "/reply/goldenagegb/99", url);
        // Navigating to the page's result URL with an opinion ends the review: state 3, and a
        // reward recorded on the server for this player.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url + "/result?opinion=great");

        assertEquals(3, TestHost.message(7).getInt("uiviewState"));
        assertTrue(server.uiview2.reviewRewards.containsKey(player.playerId));
        // Waits for a new dialog to replace the review page; its confirm button closes handler 7
        // with state 1.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != page);
        click(ShadowDialog.getLatestDialog(), "dialog_confirm");
        assertEquals(1, TestHost.message(7).getInt("uiviewState"));
    }
}
