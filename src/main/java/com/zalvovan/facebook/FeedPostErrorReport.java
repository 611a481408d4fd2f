package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

class FeedPostErrorReport implements Runnable {
    final FeedPostCallback this$1;
    final Response val$response;

    FeedPostErrorReport(FeedPostCallback this$1, Response response) {
        this.this$1 = this$1;
        this.val$response = response;
    }

    /**
     * No graph object came back, so the whole Response text goes into the error message.
     */
    public void run() {
        Result result = new Result(65538, "facebook error " + this.val$response);
        this.this$1.val$postFeedListener.onPost(result);
    }
}
