/*
 * Runnable that reports a failed photo post to the PostPhotoListener as result 196610 with the
 * message "image is null."; it makes only that one onPost call, on whatever thread runs it.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostPhotoListener;
import com.zalvovan.Result;

class PhotoNoImageReport implements Runnable {
    final FacebookImpl impl;
    final PostPhotoListener postPhotoListener;

    PhotoNoImageReport(FacebookImpl impl, PostPhotoListener postPhotoListener) {
        this.impl = impl;
        this.postPhotoListener = postPhotoListener;
    }

    public void run() {
        Result result = new Result(196610, "image is null.");
        this.postPhotoListener.onPost(result);
    }
}
