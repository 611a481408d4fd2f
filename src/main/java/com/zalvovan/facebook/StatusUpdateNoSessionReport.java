package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class StatusUpdateNoSessionReport implements Runnable {
    final FacebookImpl this$0;
    final PostStatusUpdateListener val$postFeedListener;

    StatusUpdateNoSessionReport(FacebookImpl this$0, PostStatusUpdateListener postStatusUpdateListener) {
        this.this$0 = this$0;
        this.val$postFeedListener = postStatusUpdateListener;
    }

    public void run() {
        // Shares code 196609 with the token failure; used when the Facebook session is missing or
        // not opened.
        Result result = new Result(196609, "Facebook session is null or not opened");
        this.val$postFeedListener.onPost(result);
    }
}
