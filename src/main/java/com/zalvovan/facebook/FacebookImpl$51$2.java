package com.zalvovan.facebook;

import com.zalvovan.Result;

/**
 * Runs on the UI thread once the posted photo's id was read.
 */
class FacebookImpl$51$2 implements Runnable {
    final FacebookImpl$51 parent;

    FacebookImpl$51$2(FacebookImpl$51 parent) {
        this.parent = parent;
    }

    public void run() {
        Result result = new Result(0, "Success");
        this.parent.postPhotoListener.onPost(result);
    }
}
