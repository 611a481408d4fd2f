package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPermissionCanceledReport implements Runnable {
    final FeedPermissionCallback this$1;

    FeedPermissionCanceledReport(FeedPermissionCallback this$1) {
        this.this$1 = this$1;
    }

    /**
     * Used when the login or permission request ended with a cancel exception.
     */
    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.this$1.val$postFeedListener.onPost(result);
    }
}
