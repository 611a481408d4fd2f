/*
 * Runnable that tells the post-status-update listener the Facebook session is null or not opened,
 * with code 196609; run calls the listener directly, so it must not be null.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class FeedDialogNoSessionReport implements Runnable {
    final FacebookImpl impl;
    final PostStatusUpdateListener postStatusUpdateListener;

    FeedDialogNoSessionReport(FacebookImpl impl, PostStatusUpdateListener postStatusUpdateListener) {
        this.impl = impl;
        this.postStatusUpdateListener = postStatusUpdateListener;
    }

    public void run() {
        Result result = new Result(196609, "Facebook session is null or not opened");
        this.postStatusUpdateListener.onPost(result);
    }
}
