/*
 * Reports a completed photo post to the parent's PostPhotoListener as result 0 with the message
 * "Success".
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class PhotoPostSuccessReport implements Runnable {
    final PhotoPostCallback parent;

    PhotoPostSuccessReport(PhotoPostCallback parent) {
        this.parent = parent;
    }

    public void run() {
        Result result = new Result(0, "Success");
        this.parent.postPhotoListener.onPost(result);
    }
}
