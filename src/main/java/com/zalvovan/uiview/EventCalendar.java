/*
 * Shows an event-calendar dialog once the event list has been fetched, and passes plug-in
 * lifecycle calls on to it. show() hands the request to EventCalendarController, whose callback
 * either builds and opens the dialog on the UI thread or reports onFailed. The uiViewListener
 * field also serves as the in-progress mark. It is set when a request starts and cleared on
 * failure, on dismiss, or by close and onDestroy, and any show made while it is set fails. Badge
 * counts are fetched through a static method that does not touch this state.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.Nullable;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.eventcalendar.EventCalendarController;
import com.zalvovan.uiview.eventcalendar.EventCalendarDataManager;
import com.zalvovan.uiview.eventcalendar.EventCalendarDialog;
import com.zalvovan.uiview.eventcalendar.EventCalendarLogManager;
import com.zalvovan.uiview.eventcalendar.event.Event;

import java.util.List;

public class EventCalendar implements IUIView {

    private static final String VERSION = "1.0.1.4000";
    private static final String TAG = EventCalendar.class.getName();
    /**
     * Location code for this view, taken as-is from setLocation.
     */
    public static int EVENT_CALENDAR;

    /**
     * Null until the first successful request; replaced on each successful one.
     */
    EventCalendarDialog eventCalendarDialog;
    /**
     * Listener of the request in progress, or null when there is none.
     */
    UIViewListener uiViewListener;

    @Override
    public void setLocation(int defaultLocation, int version) {
        EVENT_CALENDAR = defaultLocation;
    }

    @Override
    public void show(int type, @Nullable UIViewListener uiViewListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        showEventCalendar(activity, type, uiViewListener);
    }

    @Override
    public void close() {
        if (eventCalendarDialog != null && eventCalendarDialog.isShowing()) {
            eventCalendarDialog.dismiss();
            // Clearing the listener here lets a new show proceed after the dialog is closed from
            // code.
            uiViewListener = null;
        }
    }

    @Override
    public void onResume() {
        if(eventCalendarDialog != null && eventCalendarDialog.isShowing()) {
            eventCalendarDialog.onResume();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (eventCalendarDialog != null) {
            eventCalendarDialog.dismiss();
            uiViewListener = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(eventCalendarDialog != null && eventCalendarDialog.isShowing()) {
            eventCalendarDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {

    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (isNewVersion(context)) {
            EventCalendarLogManager.sendNewVersion("EventCalendar",
                    VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int i) {

    }

    /**
     * Created in the constructor and used for every calendar request.
     */
    private EventCalendarController eventCalendarController;

    EventCalendar() {

        android.util.Log.i(TAG, "[Plug-in Version] EventCalendar : " + VERSION);
        eventCalendarController = new EventCalendarController();
    }

    /**
     * Returns true once per change of the stored version and writes VERSION back, so later calls
     * return false until VERSION changes.
     */
    boolean isNewVersion(Context context) {

        boolean isVersionChanged = false;
        String beforeVersion = EventCalendarDataManager.getVersion(context);
        String currentVersion = VERSION;

        if (!beforeVersion.equals(currentVersion)) {
            EventCalendarDataManager.setVersion(context, currentVersion);
            isVersionChanged = true;
        }

        return isVersionChanged;
    }

    private void showEventCalendar(final Activity activity, final int type,
            final UIViewListener uiViewListener) {

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // A non-null listener marks a request or dialog in progress, and the new caller gets
        // onFailed(). A null listener leaves no mark, so it never blocks a later call.
        if (this.uiViewListener != null) {
            Log.e(TAG, "EventCalendar view is progress.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        this.uiViewListener = uiViewListener;
        // The callback may arrive on another thread, so the dialog work is posted to the UI
        // thread.
        eventCalendarController.requestEventCalendar(new EventCalendarCallback() {
            @Override
            public void onResponse(Result result, final List<Event> eventList) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The dialog receives whatever listener is stored when this runs on
                            // the UI thread.
                            eventCalendarDialog = new EventCalendarDialog(activity,
                                                                          android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                                                                          eventList, EventCalendar.this.uiViewListener);
                            eventCalendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    // The null check makes onClosed fire at most once, and
                                    // clearing the field lets the next show start.
                                    if (EventCalendar.this.uiViewListener != null) {
                                        EventCalendar.this.uiViewListener.onClosed();
                                        EventCalendar.this.uiViewListener = null;
                                    }
                                }
                            });
                            eventCalendarDialog.show();

                            // The impression log is sent only when a listener is set, so a caller
                            // that passed null produces no impression log.
                            if (EventCalendar.this.uiViewListener != null) {
                                EventCalendar.this.uiViewListener.onOpened();
                                EventCalendarLogManager.getInstance().sendEventCalendarImpressLog();
                            }
                        }
                    });
                } else {
                    // When the caller passed no listener, there is nothing to notify or clear.
                    if (EventCalendar.this.uiViewListener != null) {
                        EventCalendar.this.uiViewListener.onFailed();
                        EventCalendar.this.uiViewListener = null;
                    }
                }
            }
        });
    }

    private void showEventCalendar(final Activity activity, final List<Event> eventList) {
    }

    /**
     * Receives the fetch result and, on success, the events to show.
     */
    public interface EventCalendarCallback {

        void onResponse(Result result, List<Event> eventList);
    }

    public interface BadgeCountCallback {

        void onResponse(Result result, int count);
    }

    /**
     * Static and independent of the singleton's listener, so it can run while the calendar is
     * showing.
     */
    public static void requestBadgeCount(BadgeCountCallback badgeCountCallback) {

        Log.APICalled("void EventCalendar.requestBadgeCount()", null);

        EventCalendarController.requestBageCount(badgeCountCallback);
    }

    public static EventCalendar getInstance() {
        return EventCalendarHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, when
     * EventCalendarHolder is loaded.
     */
    private static class EventCalendarHolder {
        final static EventCalendar instance = new EventCalendar();
    }
}
