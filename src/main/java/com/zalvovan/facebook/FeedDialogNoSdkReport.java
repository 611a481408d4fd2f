package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class FeedDialogNoSdkReport implements Runnable {
    final FacebookImpl this$0;
    final PostStatusUpdateListener val$postStatusUpdateListener;

    FeedDialogNoSdkReport(FacebookImpl this$0, PostStatusUpdateListener postStatusUpdateListener) {
        this.this$0 = this$0;
        this.val$postStatusUpdateListener = postStatusUpdateListener;
    }

    /**
     * Used for the status-update listener when the Facebook SDK is absent. The listener is called
     * without a null check.
     */
    public void run() {
        Result result = new Result(196611, "Facebook SDK not found");
        this.val$postStatusUpdateListener.onPost(result);
    }
}
