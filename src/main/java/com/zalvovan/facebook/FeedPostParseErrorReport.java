/*
 * Runnable that reports code 196613 with the JSON exception's message to the feed listener, when
 * the post's response lacked an id or could not be read.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class FeedPostParseErrorReport implements Runnable {
    final FeedPostCallback callback;
    final JSONException e;

    FeedPostParseErrorReport(FeedPostCallback callback, JSONException e) {
        this.callback = callback;
        this.e = e;
    }

    public void run() {
        Result result = new Result(196613, this.e.getMessage());
        this.callback.postFeedListener.onPost(result);
    }
}
