/*
 * Runnable that reports a failed photo post to the PostPhotoListener as result 196609 because the
 * session was null or not opened; it does nothing beyond that single onPost call.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostPhotoListener;
import com.zalvovan.Result;

class PhotoNoSessionReport implements Runnable {
    final FacebookImpl impl;
    final PostPhotoListener postPhotoListener;

    PhotoNoSessionReport(FacebookImpl impl, PostPhotoListener postPhotoListener) {
        this.impl = impl;
        this.postPhotoListener = postPhotoListener;
    }

    public void run() {
        Result result = new Result(196609, "Facebook session is null or not opened");
        this.postPhotoListener.onPost(result);
    }
}
