/*
 * Runnable that sends a POST to /me/feed with the given parameters on the given session, as a
 * one-request batch started asynchronously, so the outcome reaches the callback rather than run's
 * caller.
 */
package com.zalvovan.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class FeedPostSend implements Runnable {
    final Request.Callback callback;
    final Bundle parameters;
    final Session session;
    final FacebookImpl impl;

    FeedPostSend(FacebookImpl impl, Session session, Bundle bundle, Request.Callback callback) {
        this.impl = impl;
        this.session = session;
        this.parameters = bundle;
        this.callback = callback;
    }

    public void run() {
        RequestBatch requestBatch = new RequestBatch();
        // The setting is in seconds; multiplying by 1000 gives the milliseconds the batch expects.
        requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
        requestBatch.add(new Request(this.session, "/me/feed", this.parameters, HttpMethod.POST, this.callback));
        requestBatch.executeAsync();
    }
}
