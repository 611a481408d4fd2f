/*
 * Runnable that tells the post-status-update listener the Facebook SDK is unavailable, using code
 * 196611 and the same text as the other SDK-missing reports; the listener must not be null.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class FeedDialogNoSdkReport implements Runnable {
    final FacebookImpl impl;
    final PostStatusUpdateListener postStatusUpdateListener;

    FeedDialogNoSdkReport(FacebookImpl impl, PostStatusUpdateListener postStatusUpdateListener) {
        this.impl = impl;
        this.postStatusUpdateListener = postStatusUpdateListener;
    }

    public void run() {
        Result result = new Result(196611, "Facebook SDK not found");
        this.postStatusUpdateListener.onPost(result);
    }
}
