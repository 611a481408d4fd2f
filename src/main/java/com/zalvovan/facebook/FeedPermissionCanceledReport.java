/*
 * Runnable that reports code 131073 to the feed listener held by the permission callback when the
 * request was canceled; the failed report reuses this code and text.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPermissionCanceledReport implements Runnable {
    final FeedPermissionCallback permissionCallback;

    FeedPermissionCanceledReport(FeedPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.permissionCallback.postFeedListener.onPost(result);
    }
}
