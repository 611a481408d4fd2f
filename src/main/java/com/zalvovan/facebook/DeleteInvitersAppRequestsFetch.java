package com.zalvovan.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

/**
 * Runnable that sends one Graph API GET for the user's app requests in a batch.
 */
class DeleteInvitersAppRequestsFetch implements Runnable {
    final FacebookImpl this$0;
    final Request.Callback val$callback;
    final Session val$session;

    DeleteInvitersAppRequestsFetch(FacebookImpl this$0, Session session, Request.Callback callback) {
        this.this$0 = this$0;
        this.val$session = session;
        this.val$callback = callback;
    }

    public void run() {
        RequestBatch requestBatch = new RequestBatch();
        // The configured timeout is in seconds and the batch takes milliseconds, so 30 seconds
        // becomes 30000.
        requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
        // No parameters are sent; the callback receives the response.
        requestBatch.add(new Request(this.val$session, "/me/apprequests", null, HttpMethod.GET, this.val$callback));
        requestBatch.executeAsync();
    }
}
