package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPostSuccessReport implements Runnable {
    final FeedPostCallback this$1;

    FeedPostSuccessReport(FeedPostCallback this$1) {
        this.this$1 = this$1;
    }

    /**
     * Posted after the feed reply returned an id and the post was logged.
     */
    public void run() {
        Result result = new Result(0, "Success");
        this.this$1.val$postFeedListener.onPost(result);
    }
}
