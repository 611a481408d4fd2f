package com.zalvovan.facebook;

import com.zalvovan.Result;

/**
 * Runs on the UI thread when the permission request ended in a cancel exception.
 */
class FacebookImpl$55$1 implements Runnable {
    final FacebookImpl$55 parent;

    FacebookImpl$55$1(FacebookImpl$55 parent) {
        this.parent = parent;
    }

    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.parent.postPhotoListener.onPost(result);
    }
}
