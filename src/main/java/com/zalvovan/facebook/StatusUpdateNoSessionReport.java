/*
 * Runnable that reports a null or unopened Facebook session to the post-status-update listener as
 * code 196609; its Result matches the one FeedDialogNoSessionReport builds.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class StatusUpdateNoSessionReport implements Runnable {
    final FacebookImpl impl;
    final PostStatusUpdateListener postFeedListener;

    StatusUpdateNoSessionReport(FacebookImpl impl, PostStatusUpdateListener postStatusUpdateListener) {
        this.impl = impl;
        this.postFeedListener = postStatusUpdateListener;
    }

    public void run() {
        Result result = new Result(196609, "Facebook session is null or not opened");
        this.postFeedListener.onPost(result);
    }
}
