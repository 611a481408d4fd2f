package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class StatusUpdateNoSdkReport implements Runnable {
    final FacebookImpl this$0;
    final PostStatusUpdateListener val$postFeedListener;

    StatusUpdateNoSdkReport(FacebookImpl this$0, PostStatusUpdateListener postStatusUpdateListener) {
        this.this$0 = this$0;
        this.val$postFeedListener = postStatusUpdateListener;
    }

    public void run() {
        // Used when the Facebook SDK is absent. The feed listener is called without a null check.
        Result result = new Result(196611, "Facebook SDK not found");
        this.val$postFeedListener.onPost(result);
    }
}
