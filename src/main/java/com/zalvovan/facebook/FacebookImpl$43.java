package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Result;

class FacebookImpl$43 implements Runnable {
    final FacebookImpl this$0;
    final PostStatusUpdateListener val$postStatusUpdateListener;

    FacebookImpl$43(FacebookImpl this$0, PostStatusUpdateListener postStatusUpdateListener) {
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
