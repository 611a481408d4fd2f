/*
 * Reports a photo-post reply that had no usable id, passing result 196613 and the JSONException's
 * message to the parent's PostPhotoListener.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class PhotoPostParseErrorReport implements Runnable {
    final PhotoPostCallback parent;
    final JSONException exception;

    PhotoPostParseErrorReport(PhotoPostCallback parent, JSONException exception) {
        this.parent = parent;
        this.exception = exception;
    }

    public void run() {
        Result result = new Result(196613, this.exception.getMessage());
        this.parent.postPhotoListener.onPost(result);
    }
}
