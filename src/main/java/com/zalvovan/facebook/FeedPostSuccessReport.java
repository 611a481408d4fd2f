/*
 * Runnable that tells the feed listener the post succeeded, with code 0 and message Success, once
 * FeedPostCallback found an id in the response.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPostSuccessReport implements Runnable {
    final FeedPostCallback callback;

    FeedPostSuccessReport(FeedPostCallback callback) {
        this.callback = callback;
    }

    public void run() {
        Result result = new Result(0, "Success");
        this.callback.postFeedListener.onPost(result);
    }
}
