package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class FeedPostParseErrorReport implements Runnable {
    final FeedPostCallback this$1;
    final JSONException val$e;

    FeedPostParseErrorReport(FeedPostCallback this$1, JSONException e) {
        this.this$1 = this$1;
        this.val$e = e;
    }

    /**
     * The reply had a graph object but no readable id; the parse message is reported.
     */
    public void run() {
        Result result = new Result(196613, this.val$e.getMessage());
        this.this$1.val$postFeedListener.onPost(result);
    }
}
