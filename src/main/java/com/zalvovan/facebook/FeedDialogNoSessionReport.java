package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class FeedDialogNoSessionReport implements Runnable {
    final FacebookImpl this$0;
    final PostStatusUpdateListener val$postStatusUpdateListener;

    FeedDialogNoSessionReport(FacebookImpl this$0, PostStatusUpdateListener postStatusUpdateListener) {
        this.this$0 = this$0;
        this.val$postStatusUpdateListener = postStatusUpdateListener;
    }

    /**
     * Shares code 196609 with the token failure; used when the Facebook session is missing or not
     * opened.
     */
    public void run() {
        Result result = new Result(196609, "Facebook session is null or not opened");
        this.val$postStatusUpdateListener.onPost(result);
    }
}
