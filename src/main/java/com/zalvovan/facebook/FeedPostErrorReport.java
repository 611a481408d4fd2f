/*
 * Runnable that reports a feed post with no graph object to the feed listener as code 65538, with
 * the response's string form appended to the message.
 */
package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

class FeedPostErrorReport implements Runnable {
    final FeedPostCallback callback;
    final Response response;

    FeedPostErrorReport(FeedPostCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    public void run() {
        Result result = new Result(65538, "facebook error " + this.response);
        this.callback.postFeedListener.onPost(result);
    }
}
