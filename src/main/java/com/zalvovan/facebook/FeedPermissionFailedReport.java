package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPermissionFailedReport implements Runnable {
    final FeedPermissionCallback this$1;

    FeedPermissionFailedReport(FeedPermissionCallback this$1) {
        this.this$1 = this$1;
    }

    /**
     * Used when the session closed with CLOSED_LOGIN_FAILED, with the same cancel code.
     */
    public void run() {
        Result permisionRequestReuslt = new Result(131073, "request permission. but user canceled");
        this.this$1.val$postFeedListener.onPost(permisionRequestReuslt);
    }
}
