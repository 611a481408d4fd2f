package com.zalvovan.facebook;

import com.zalvovan.Result;

class FacebookImpl$48$1 implements Runnable {
    final FacebookImpl$48 this$1;

    FacebookImpl$48$1(FacebookImpl$48 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Used when the login or permission request ended with a cancel exception.
     */
    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.this$1.val$postFeedListener.onPost(result);
    }
}
