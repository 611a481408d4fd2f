package com.zalvovan.facebook;

import com.zalvovan.Facebook.PostPhotoListener;
import com.zalvovan.Result;

class PhotoNoMessageReport implements Runnable {
    final FacebookImpl this$0;
    final PostPhotoListener val$postPhotoListener;

    PhotoNoMessageReport(FacebookImpl this$0, PostPhotoListener postPhotoListener) {
        this.this$0 = this$0;
        this.val$postPhotoListener = postPhotoListener;
    }

    /**
     * Rejects a photo post with a null message. The listener is called without a null check.
     */
    public void run() {
        Result result = new Result(196610, "message is null.");
        this.val$postPhotoListener.onPost(result);
    }
}
