/*
 * Reports to the post listener that publish_actions was refused, using the same code and text as a
 * cancelled permission request, so the listener cannot tell them apart.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPermissionDeniedReport implements Runnable {
    final FeedPermissionCallback permissionCallback;

    FeedPermissionDeniedReport(FeedPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Used when the session opened but publish_actions was not granted.
     */
    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.permissionCallback.postFeedListener.onPost(result);
    }
}
