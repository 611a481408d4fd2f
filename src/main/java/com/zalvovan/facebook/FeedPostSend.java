package com.zalvovan.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class FeedPostSend implements Runnable {
    final Request.Callback val$callback;
    final Bundle val$paramters;
    final Session val$session;
    final FacebookImpl this$0;

    FeedPostSend(FacebookImpl this$0, Session session, Bundle bundle, Request.Callback callback) {
        this.this$0 = this$0;
        this.val$session = session;
        this.val$paramters = bundle;
        this.val$callback = callback;
    }

    public void run() {
        RequestBatch requestBatch = new RequestBatch();
        // The timeout is configured in seconds and converted to milliseconds, so 10 seconds gives
        // 10000.
        requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
        // Posts the given parameters to the user's feed; the callback handles the response.
        requestBatch.add(new Request(this.val$session, "/me/feed", this.val$paramters, HttpMethod.POST, this.val$callback));
        requestBatch.executeAsync();
    }
}
