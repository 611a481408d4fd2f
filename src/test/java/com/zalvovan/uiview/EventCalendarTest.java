/*
 * Robolectric tests show the event calendar dialog through NMGUIViewUnity, with StubServer's
 * uiview2 events behind it, and check the list, the badge count and the uiviewState answers.
 * badgeCount asks EventCalendar for the number of new events and waits for the callback. The first
 * test opens a new event, then checks that the server records it as read and that the badge drops
 * to 0. The second test shows the calendar a second time while it is open. It then empties the
 * server's events to see the placeholder and puts them back so other tests see the same list.
 */
package com.zalvovan.uiview;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovan.Result;
import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;
import com.zalvovan.stub.UIView2Endpoints;
import com.zalvovan.unity.NMGUIViewUnity;
import com.zalvovan.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {
    private static int badgeCount() throws Exception {
        List<Integer> count = new ArrayList<>();
        EventCalendar.requestBadgeCount((Result result, int newEvents) -> count.add(newEvents));
        // The count arrives asynchronously, so the list is polled until the callback has added to
        // it, and only the first count is returned.
        TestHost.await(() -> !count.isEmpty());
        return count.get(0);
    }

    @Test
    public void listsTheServersEventsAndOpeningANewOneReadsIt() throws Exception {
        // Old messages are cleared so that message(2) and the handlerNum check see only this
        // test's answers.
        TestHost.messages.clear();
        StubServer server = TestHost.signIn();
        assertEquals(1, badgeCount());

        NMGUIViewUnity.nmg_uiview_show(EventCalendar.EVENT_CALENDAR, 2);
        assertEquals(0, TestHost.message(2).getInt("uiviewState"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(Utils.getViewId(dialog.getContext(), "list"));
        // The server lists three events, and the single new one, at row 1, is why the badge starts
        // at 1.
        assertEquals(3, list.getAdapter().getCount());

        // The user opens "New hero: Ardent", the event with the NEW badge.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New hero: Ardent", ((TextView) row.findViewById(Utils.getViewId(dialog.getContext(), "text1"))).getText().toString());
        // The click on item_main reads the event, and the test waits until the server has recorded
        // it before asking for the badge again.
        row.findViewById(Utils.getViewId(dialog.getContext(), "item_main")).performClick();
        TestHost.await(() -> !server.uiview2.readEvents.isEmpty());
        assertEquals(0, badgeCount());
        dialog.dismiss();
        // Dismissing the dialog answers state 1 to the handler that opened it.
        assertEquals(1, TestHost.message(2).getInt("uiviewState"));
    }

    @Test
    public void aSecondShowWhileOpenFailsTheNewCallerAndAnEmptyListShowsItsPlaceholder() throws Exception {
        TestHost.messages.clear();
        StubServer server = TestHost.signIn();
        NMGUIViewUnity.nmg_uiview_show(EventCalendar.EVENT_CALENDAR, 2);
        assertEquals(0, TestHost.message(2).getInt("uiviewState"));
        Dialog dialog = ShadowDialog.getLatestDialog();

        NMGUIViewUnity.nmg_uiview_show(EventCalendar.EVENT_CALENDAR, 3);
        // The second caller gets state 2 while the first dialog keeps showing.
        assertEquals(2, TestHost.message(3).getInt("uiviewState"));
        assertTrue(dialog.isShowing());
        dialog.findViewById(Utils.getViewId(dialog.getContext(), "close")).performClick();
        assertEquals(1, TestHost.message(2).getInt("uiviewState"));

        // server.uiview2.events is server state shared with other tests, so it is copied out here
        // and restored at the end.
        List<UIView2Endpoints.Event> events = new ArrayList<>(server.uiview2.events);
        server.uiview2.events.clear();
        NMGUIViewUnity.nmg_uiview_show(EventCalendar.EVENT_CALENDAR, 4);
        assertEquals(0, TestHost.message(4).getInt("uiviewState"));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(Utils.getViewId(dialog.getContext(), "no_list_layout")).getVisibility());
        // Handler 2 belongs to the closed dialog and gets nothing from the later show.
        assertFalse(TestHost.messages.stream().anyMatch(message -> message.optInt("handlerNum") == 2));
        dialog.dismiss();
        assertEquals(1, TestHost.message(4).getInt("uiviewState"));
        server.uiview2.events.addAll(events);
    }
}
