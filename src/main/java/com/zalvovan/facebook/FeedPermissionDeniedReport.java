package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPermissionDeniedReport implements Runnable {
    final FeedPermissionCallback this$1;

    FeedPermissionDeniedReport(FeedPermissionCallback this$1) {
        this.this$1 = this$1;
    }

    /**
     * Used when the session opened but publish_actions was not granted.
     */
    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.this$1.val$postFeedListener.onPost(result);
    }
}
