package com.zalvovan.network;

import com.zalvovan.Result;

public interface HttpAsyncTask$HttpAsyncTaskListener {
    /**
     * data is null on failure. Result code 0 marks success.
     */
    void onReceive(Result result, String data);
}
