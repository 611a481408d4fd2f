package com.zalvovan.facebook;

import com.zalvovan.Result;

/**
 * Runs on the UI thread when the permission request failed or the session closed. This is also
 * reported as a cancel.
 */
class PhotoPermissionFailedReport implements Runnable {
    final PhotoPermissionCallback parent;

    PhotoPermissionFailedReport(PhotoPermissionCallback parent) {
        this.parent = parent;
    }

    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.parent.postPhotoListener.onPost(result);
    }
}
