package com.zalvovan.facebook;

import com.zalvovan.Result;

/**
 * Runs on the UI thread when login closed with CLOSED_LOGIN_FAILED. This is also reported as a
 * cancel.
 */
class FacebookImpl$55$3 implements Runnable {
    final FacebookImpl$55 parent;

    FacebookImpl$55$3(FacebookImpl$55 parent) {
        this.parent = parent;
    }

    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.parent.postPhotoListener.onPost(result);
    }
}
