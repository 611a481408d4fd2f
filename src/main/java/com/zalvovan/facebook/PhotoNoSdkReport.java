/*
 * Runnable that reports a failed photo post to the PostPhotoListener as result 196611 with the
 * message "Facebook SDK not found"; it does nothing beyond that single onPost call.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostPhotoListener;
import com.zalvovan.Result;

class PhotoNoSdkReport implements Runnable {
    final FacebookImpl impl;
    final PostPhotoListener postPhotoListener;

    PhotoNoSdkReport(FacebookImpl impl, PostPhotoListener postPhotoListener) {
        this.impl = impl;
        this.postPhotoListener = postPhotoListener;
    }

    public void run() {
        Result result = new Result(196611, "Facebook SDK not found");
        this.postPhotoListener.onPost(result);
    }
}
