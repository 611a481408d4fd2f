package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Log;

/**
 * Status callback for the permission request that comes before posting. It removes itself at once,
 * so only the first state change is handled.
 */
class FeedPermissionCallback implements Session.StatusCallback {
    final Activity val$activity;
    final String val$caption;
    final String val$description;
    final String val$feedMessage;
    final String val$link;
    final String val$name;
    final PostStatusUpdateListener val$postFeedListener;
    final String val$picture;
    final FacebookImpl this$0;

    FeedPermissionCallback(FacebookImpl this$0, Activity activity, PostStatusUpdateListener postStatusUpdateListener, String feedMessage, String name, String picture, String link, String caption, String description) {
        this.this$0 = this$0;
        this.val$activity = activity;
        this.val$postFeedListener = postStatusUpdateListener;
        this.val$feedMessage = feedMessage;
        this.val$name = name;
        this.val$picture = picture;
        this.val$link = link;
        this.val$caption = caption;
        this.val$description = description;
    }

    public void call(Session session, SessionState state, Exception exception) {
        if (session != null) {
            session.removeCallback(this);
        }
        // A cancel exception is reported as a cancel; other exceptions are reported as a failure.
        if (exception != null) {
            if (exception instanceof FacebookOperationCanceledException) {
                this.val$activity.runOnUiThread(new FeedPermissionCanceledReport(this));
            } else {
                this.val$activity.runOnUiThread(new FeedPermissionFailedReport(this));
            }
        } else if (session == null || !session.isOpened()) {
            // Other unopened states are only logged; the listener hears only about
            // CLOSED_LOGIN_FAILED.
            if (SessionState.CLOSED_LOGIN_FAILED == state) {
                this.val$activity.runOnUiThread(new FeedPermissionFailedReport(this));
            }
            Log.v(FacebookImpl.TAG, "facebook state : " + state);
        } else if (session.getPermissions().contains("publish_actions")) {
            this.this$0.meFeed(session, this.val$feedMessage, this.val$name, this.val$picture, this.val$link, this.val$caption, this.val$description, this.val$postFeedListener);
        } else {
            this.val$activity.runOnUiThread(new FeedPermissionDeniedReport(this));
        }
    }
}
