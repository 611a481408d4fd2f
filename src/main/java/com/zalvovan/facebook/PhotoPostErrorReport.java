/*
 * Reports a failed photo post as result 65538, with a message made of "facebook error " followed
 * by the full toString text of the Response.
 */
package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

class PhotoPostErrorReport implements Runnable {
    final PhotoPostCallback parent;
    final Response response;

    PhotoPostErrorReport(PhotoPostCallback parent, Response response) {
        this.parent = parent;
        this.response = response;
    }

    public void run() {
        Result result = new Result(65538, "facebook error " + this.response);
        this.parent.postPhotoListener.onPost(result);
    }
}
