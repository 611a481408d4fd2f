package com.zalvovan.network;

import android.graphics.Bitmap;

import com.zalvovan.Result;

public interface HttpAsyncTask$HttpAsyncTaskBitmapListener {
    /**
     * bitmap is null on failure, and also when the body could not be decoded.
     */
    void onReceive(Result result, Bitmap bitmap);
}
