/*
 * Checks the promotion popups of locations 1, 2 and 3, the notice screens, and the [run] link a
 * notice page can follow. Each test signs in against the StubServer and reads the uiviewState sent
 * for its handler: 0 opened, 1 closed, 2 not shown, 3 rewarded. Promotion entries stack as
 * WebViews in one frame layout, and the close button steps through them before the dialog closes.
 * The notice is counted at sign-in, and whether its INTRO show opens depends on that count.
 */
package com.zalvovan.uiview;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.promotion.PromotionDialog;
import com.zalvovan.unity.NMGSessionUnity;
import com.zalvovan.unity.NMGUIViewUnity;
import com.zalvovan.util.DialogUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.zalvovan.uiview.UIViewScreens.click;
import static com.zalvovan.uiview.UIViewScreens.frames;
import static com.zalvovan.uiview.UIViewScreens.id;
import static com.zalvovan.uiview.UIViewScreens.navigate;
import static com.zalvovan.uiview.UIViewScreens.state;
import static com.zalvovan.uiview.UIViewScreens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotion, Notice and the run/install dialog their pages reach. */
@RunWith(RobolectricTestRunner.class)
public class PromotionNoticeTest {
    @Test
    public void promotionShowsTheEntriesOfItsLocationRewardsAndCloses() throws Exception {
        StubServer server = TestHost.signIn();
        // Location 3 has nothing to show, so it reports 2 without opening.
        NMGUIViewUnity.nmg_uiview_show(3, 10);
        assertEquals(2, state(10));

        NMGUIViewUnity.nmg_uiview_show(1, 11);
        assertEquals(0, state(11));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromotionDialog);
        // One WebView an entry; the cross promotion (priority 0) shows first, the event after it.
        ViewGroup pages = (ViewGroup) dialog.findViewById(id("nm_promotion_framelayout"));
        assertEquals(2, pages.getChildCount());
        // The last child is on top and shows first; closing it reveals child 0.
        WebView first = (WebView) pages.getChildAt(1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(StubServer.BASE + "/promotion/goldenagegb/silverage", shadowOf(first).getLastLoadedUrl());
        String action = StubServer.BASE + "/promotion/goldenagegb/silverage/rewarded";
        // The view handles the reward link itself (true), reports 3, and then loads the link's
        // action URL in the same page.
        assertTrue(navigate(first, "http://receiveRewardOk?action=" + action));
        assertEquals(3, state(11));
        assertEquals(action, shadowOf(first).getLastLoadedUrl());

        // While location 1 is open, another show of it reports 2.
        NMGUIViewUnity.nmg_uiview_show(1, 12);
        assertEquals(2, state(12));

        click(dialog, "nm_promotion_closebutton");
        WebView second = (WebView) pages.getChildAt(0);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(StubServer.BASE + "/promotion/goldenagegb/spring-event", shadowOf(second).getLastLoadedUrl());
        // The second close ends the last entry and closes the dialog, sending 1 on handler 11.
        click(dialog, "nm_promotion_closebutton");
        assertEquals(1, state(11));
        assertFalse(dialog.isShowing());

        // The game can send a page's close log again by its seq (the spring event is seq 1).
        Promotion.getInstance().sendClosePromotionViewLog(1);
        // Expects two matching close logs among the server's logs for (102, 15), filtered to
        // PopupKey 1 and Location 1: one from the close click and one resent by seq.
        TestHost.await(() -> 2 == server.core.logs(102, 15).stream().map(log -> log.optJSONObject("I_LogDes"))
                .filter(des -> 1 == des.optInt("PopupKey") && 1 == des.optInt("Location")).count());
    }

    @Test
    public void dontShowTodayHidesThePopupOnTheNextShow() throws Exception {
        TestHost.signIn();
        NMGUIViewUnity.nmg_uiview_show(2, 13);
        assertEquals(0, state(13));
        // The tick, then its click listener: the box closes the popup.
        CheckBox today = (CheckBox) ShadowDialog.getLatestDialog().findViewById(id("nm_promotion_checkbox"));
        // setChecked does not call the click listener, so frames let the change settle and
        // callOnClick then runs the listener that closes the popup.
        today.setChecked(true);
        frames();
        today.callOnClick();
        assertEquals(1, state(13));

        NMGUIViewUnity.nmg_uiview_show(2, 14);
        assertEquals(2, state(14));
    }

    @Test
    public void noticeOpensOnceClosesOnceAndSkipsAnEmptyIntro() throws Exception {
        StubServer server = TestHost.signIn();
        Notice notice = Notice.getInstance();
        // The notice counts at sign-in, and the stub holds two notices.
        TestHost.await(() -> notice.isInit && 2 == notice.totalCount);
        NMGUIViewUnity.nmg_uiview_show(Notice.INTRO, 20);
        assertEquals(0, state(20));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog);
        assertEquals(StubServer.BASE + "/mobileNotice/goldenagegb/list", shadowOf(webView(dialog, "nm_notice_view_webview")).getLastLoadedUrl());
        // The INTRO show asked the server for the notice count.
        assertTrue(server.requests.contains("POST /webview/mobileNotice/goldenagegb/getNoticeCount"));

        NMGUIViewUnity.nmg_uiview_show(Notice.INGAME, 21);
        // A second notice show while one is open reports 2.
        assertEquals(2, state(21));

        click(dialog, "nm_notice_view_close");
        assertEquals(1, state(20));
        // After closing, handler 20 gets nothing beyond its 1.
        assertTrue(TestHost.messages.stream().noneMatch(message -> 20 == message.optInt("handlerNum")));

        NMGUIViewUnity.nmg_uiview_show(Notice.INGAME, 22);
        assertEquals(0, state(22));
        // Closing from code also reports 1 and dismisses the dialog.
        notice.close();
        assertEquals(1, state(22));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // put returns the old list, which is kept so it can be restored at the end.
        List<String> notices = server.uiview.notices.put("goldenagegb", new ArrayList<String>());
        // A new sign-in makes the notice count again, now 0.
        NMGSessionUnity.nmg_session_signIn(2);
        TestHost.message(2);
        TestHost.await(() -> notice.isInit && 0 == notice.totalCount);
        Dialog last = ShadowDialog.getLatestDialog();
        NMGUIViewUnity.nmg_uiview_show(Notice.INTRO, 23);
        // With no notices, INTRO reports 1 at once and opens no dialog.
        assertEquals(1, state(23));
        assertSame(last, ShadowDialog.getLatestDialog());
        server.uiview.notices.put("goldenagegb", notices);
    }

    @Test
    public void runLinkOpensTheStoreOrAsksToStartAnInstalledGame() throws Exception {
        TestHost.signIn();
        NMGUIViewUnity.nmg_uiview_show(Notice.INGAME, 30);
        assertEquals(0, state(30));
        Dialog notice = ShadowDialog.getLatestDialog();
        WebView page = webView(notice, "nm_notice_view_webview");

        // With the game not installed, the [run] link opens its store page with a referrer, and
        // the popup flag drops.
        assertTrue(navigate(page, "http://[run]silverage"));
        TestHost.await(() -> !DialogUtility.isShowPopup);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=com.zalvovan.silverage&referrer="));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.zalvovan.silverage";
        // Once the package is installed, the same link asks before starting the game; the left
        // button dismisses the question and clears the flag.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        navigate(page, "http://[run]silverage");
        TestHost.await(() -> ShadowDialog.getLatestDialog() != notice);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to start this game?", ((TextView) ask.findViewById(id("dialog_message_text"))).getText().toString());
        click(ask, "dialog_left_button");
        assertFalse(DialogUtility.isShowPopup);

        // A [run] link with no game name ends in a network-error toast and shows no popup.
        navigate(page, "http://[run]");
        TestHost.await(() -> "Network error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DialogUtility.isShowPopup);
        Notice.getInstance().close();
        assertEquals(1, state(30));
    }
}
