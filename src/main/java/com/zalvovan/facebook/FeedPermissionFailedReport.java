package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedPermissionFailedReport implements Runnable {
    final FeedPermissionCallback permissionCallback;

    FeedPermissionFailedReport(FeedPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Used when the permission request failed or the session closed, with the same cancel code.
     */
    public void run() {
        Result permisionRequestReuslt = new Result(131073, "request permission. but user canceled");
        this.permissionCallback.postFeedListener.onPost(permisionRequestReuslt);
    }
}
