/*
 * Queues one asynchronous POST to /me/photos with the given session and parameter bundle in a
 * RequestBatch of its own; the reply goes to the supplied callback, and run() returns without
 * waiting.
 */
package com.zalvovan.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class PhotoPostSend implements Runnable {
    final FacebookImpl impl;
    final Session session;
    final Bundle parameters;
    final Request.Callback callback;

    PhotoPostSend(FacebookImpl impl, Session session, Bundle parameters, Request.Callback callback) {
        this.impl = impl;
        this.session = session;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void run() {
        RequestBatch batch = new RequestBatch();
        // Seconds from Configuration are scaled to the milliseconds setTimeout expects, so 15
        // becomes 15000.
        batch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
        batch.add(new Request(this.session, "/me/photos", this.parameters, HttpMethod.POST, this.callback));
        batch.executeAsync();
    }
}
