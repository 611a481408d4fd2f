/*
 * Notice-type event whose detail request needs no network: it posts the callback to the main
 * looper, passing null as the first argument and this event as the second, so the callback runs on
 * the main thread after the current call returns; reward requests return false.
 */
package com.zalvovan.uiview.eventcalendar.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NoticeEvent extends Event {
    @Override
    protected void requestDetailImpl(final EventDetailCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(null, NoticeEvent.this);
            }
        });
    }

    @Override
    public boolean requestReward(List<String> rewardIds, OnRewardCallback callback) {
        return false;
    }

    @Override
    public EventType getType() {
        return EventType.NOTICE;
    }
}
