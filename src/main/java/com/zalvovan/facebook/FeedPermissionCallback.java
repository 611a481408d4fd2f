/*
 * Session status callback used while publish permission is requested before a feed post. It holds
 * the post's text fields until the session reports back. It then either hands them to the impl's
 * meFeed with the permitted session, or posts a cancel, failure or denied report to the UI thread.
 * It removes itself from the session first, so later status changes of that session no longer
 * reach it.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Log;

class FeedPermissionCallback implements Session.StatusCallback {
    final Activity activity;
    final String caption;
    final String description;
    final String feedMessage;
    final String link;
    final String name;
    final PostStatusUpdateListener postFeedListener;
    final String picture;
    final FacebookImpl impl;

    FeedPermissionCallback(FacebookImpl impl, Activity activity, PostStatusUpdateListener postStatusUpdateListener, String feedMessage, String name, String picture, String link, String caption, String description) {
        this.impl = impl;
        this.activity = activity;
        this.postFeedListener = postStatusUpdateListener;
        this.feedMessage = feedMessage;
        this.name = name;
        this.picture = picture;
        this.link = link;
        this.caption = caption;
        this.description = description;
    }

    public void call(Session session, SessionState state, Exception exception) {
        if (session != null) {
            // Removal comes first so that every branch below, the error ones included, leaves the
            // session without this callback.
            session.removeCallback(this);
        }
        // A cancel exception is reported as a cancel; other exceptions are reported as a failure.
        if (exception != null) {
            if (exception instanceof FacebookOperationCanceledException) {
                this.activity.runOnUiThread(new FeedPermissionCanceledReport(this));
            } else {
                this.activity.runOnUiThread(new FeedPermissionFailedReport(this));
            }
        } else if (session == null || !session.isOpened()) {
            // This callback is gone already, so any unopened state ends the request as a failure.
            this.activity.runOnUiThread(new FeedPermissionFailedReport(this));
            Log.v(FacebookImpl.TAG, "facebook state : " + state);
        } else if (session.getPermissions().contains("publish_actions")) {
            // meFeed runs on the thread this callback runs on, not posted to the UI thread like
            // the reports.
            this.impl.meFeed(session, this.feedMessage, this.name, this.picture, this.link, this.caption, this.description, this.postFeedListener);
        } else {
            this.activity.runOnUiThread(new FeedPermissionDeniedReport(this));
        }
    }
}
