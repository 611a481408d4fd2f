/*
 * Session status callback that makes a photo post wait on the publish_actions permission. On its
 * first call it unregisters itself. It then either passes the message, image and listener to
 * FacebookImpl.mePhoto when the session is open and holds publish_actions, or posts one of the
 * permission report runnables to the activity's UI thread.
 */
package com.zalvovan.facebook;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvovan.Facebook.PostPhotoListener;
import com.zalvovan.Log;

import java.util.List;

class PhotoPermissionCallback implements Session.StatusCallback {
    final FacebookImpl impl;
    final Activity activity;
    final PostPhotoListener postPhotoListener;
    final String postPhotoMessage;
    final Bitmap image;

    PhotoPermissionCallback(FacebookImpl impl, Activity activity, PostPhotoListener postPhotoListener, String postPhotoMessage, Bitmap image) {
        this.impl = impl;
        this.activity = activity;
        this.postPhotoListener = postPhotoListener;
        this.postPhotoMessage = postPhotoMessage;
        this.image = image;
    }

    public void call(Session session, SessionState state, Exception exception) {
        if(session != null) {
            // Removed first, so later state changes of the same session no longer reach this
            // request.
            session.removeCallback(this);
        }

        if(exception != null) {
            // A cancel exception and any other exception go to different report runnables, but
            // both send result 131073 with the same message.
            if(exception instanceof FacebookOperationCanceledException) {
                this.activity.runOnUiThread(new PhotoPermissionCanceledReport(this));
            } else {
                this.activity.runOnUiThread(new PhotoPermissionFailedReport(this));
            }
        } else if(session != null && session.isOpened()) {
            List<String> permissions = session.getPermissions();
            // Permissions are read once the request has finished, so a session that opened without
            // publish_actions is reported as denied and nothing is posted.
            if(!permissions.contains("publish_actions")) {
                this.activity.runOnUiThread(new PhotoPermissionDeniedReport(this));
            } else {
                this.impl.mePhoto(session, this.postPhotoMessage, this.image, this.postPhotoListener);
            }
        } else {
            // This callback is gone already, so any unopened state ends the request as a failure.
            this.activity.runOnUiThread(new PhotoPermissionFailedReport(this));

            Log.v(FacebookImpl.TAG, "facebook state  : " + state);
        }

    }
}
