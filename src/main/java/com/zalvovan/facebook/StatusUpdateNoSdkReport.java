/*
 * Runnable that tells the post-status-update listener the Facebook SDK is missing, with code
 * 196611, the same code and text FeedDialogNoSdkReport sends; the listener must not be null.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class StatusUpdateNoSdkReport implements Runnable {
    final FacebookImpl impl;
    final PostStatusUpdateListener postFeedListener;

    StatusUpdateNoSdkReport(FacebookImpl impl, PostStatusUpdateListener postStatusUpdateListener) {
        this.impl = impl;
        this.postFeedListener = postStatusUpdateListener;
    }

    public void run() {
        Result result = new Result(196611, "Facebook SDK not found");
        this.postFeedListener.onPost(result);
    }
}
