/*
 * Posted to the UI thread after the permission request was canceled; reports result 131073 to the
 * parent callback's PostPhotoListener.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class PhotoPermissionCanceledReport implements Runnable {
    final PhotoPermissionCallback parent;

    PhotoPermissionCanceledReport(PhotoPermissionCallback parent) {
        this.parent = parent;
    }

    public void run() {
        Result result = new Result(131073, "request permission. but user canceled");
        this.parent.postPhotoListener.onPost(result);
    }
}
