/*
 * Runnable that tells the photo-post listener the message was null, using code 196610, the same
 * code the empty inviter list report uses; the listener must not be null.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostPhotoListener;
import com.zalvovan.Result;

class PhotoNoMessageReport implements Runnable {
    final FacebookImpl impl;
    final PostPhotoListener postPhotoListener;

    PhotoNoMessageReport(FacebookImpl impl, PostPhotoListener postPhotoListener) {
        this.impl = impl;
        this.postPhotoListener = postPhotoListener;
    }

    public void run() {
        Result result = new Result(196610, "message is null.");
        this.postPhotoListener.onPost(result);
    }
}
