package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

/**
 * Runs on the UI thread when the photo reply had no readable "id". It passes on the parser
 * message.
 */
class FacebookImpl$51$3 implements Runnable {
    final FacebookImpl$51 parent;
    final JSONException exception;

    FacebookImpl$51$3(FacebookImpl$51 parent, JSONException exception) {
        this.parent = parent;
        this.exception = exception;
    }

    public void run() {
        Result result = new Result(196613, this.exception.getMessage());
        this.parent.postPhotoListener.onPost(result);
    }
}
