package com.zalvovan.network;

import com.zalvovan.Result;

public interface HttpAsyncTask$HttpAsyncTaskUploadListener {
    /**
     * code is the HTTP status as text. Both strings are null on failure.
     */
    void onReceive(Result result, String code, String data);
}
