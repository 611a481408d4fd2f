/*
 * Turns the feed web dialog's completion into one Result for the status-update listener.
 * onComplete picks the code from the error type or the returned values, and FeedDialogResultReport
 * later calls onPost with it on the activity's UI thread.
 */
package com.zalvovan.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog;
import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class FeedDialogCompleteListener implements WebDialog.OnCompleteListener {
    final Activity activity;
    /**
     * Not called here; FeedDialogResultReport reads it through this object.
     */
    final PostStatusUpdateListener postStatusUpdateListener;
    final FacebookImpl impl;

    FeedDialogCompleteListener(FacebookImpl impl, Activity activity, PostStatusUpdateListener postStatusUpdateListener) {
        this.impl = impl;
        this.activity = activity;
        this.postStatusUpdateListener = postStatusUpdateListener;
    }

    /**
     * Maps the feed dialog outcome to cancel, network error or success, then posts that Result to
     * the UI thread.
     */
    public void onComplete(Bundle values, FacebookException error) {
        Result feedResult;
        if (error != null) {
            // A cancel exception gets 131073, the same code as error 4201 or a reply with no
            // post_id.
            if (error instanceof FacebookOperationCanceledException) {
                feedResult = new Result(131073, "Request cancelled");
            } else if (error instanceof FacebookServiceException) {
                FacebookRequestError requestError = ((FacebookServiceException) error).getRequestError();
                // Without a request error the code is 0, which counts as a network error.
                int errorCode = requestError != null ? requestError.getErrorCode() : 0;
                // error code 4201 means the user closed the dialog
                if (4201 == errorCode) {
                    feedResult = new Result(131073, "Request cancelled");
                } else {
                    feedResult = new Result(65539, "Network Error");
                }
            } else {
                // Any other exception type counts as a network error.
                feedResult = new Result(65539, "Network Error");
            }
        } else if (values.getString("post_id") != null) {
            // A post_id in the values is the only way to reach Success.
            feedResult = new Result(0, "Success");
        } else {
            // No error and no post_id is reported as a cancel, not as a failure.
            feedResult = new Result(131073, "Request cancelled");
        }
        // Each branch above sets feedResult once, so one report is posted per completion.
        this.activity.runOnUiThread(new FeedDialogResultReport(this, feedResult));
    }
}
