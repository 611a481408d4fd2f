/*
 * Posted to the UI thread when the open session lacks publish_actions; reports result 131073 with
 * the same message the cancel report uses.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class PhotoPermissionDeniedReport implements Runnable {
    final PhotoPermissionCallback parent;

    PhotoPermissionDeniedReport(PhotoPermissionCallback parent) {
        this.parent = parent;
    }

    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.parent.postPhotoListener.onPost(result);
    }
}
