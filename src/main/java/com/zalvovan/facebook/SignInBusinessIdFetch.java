/*
 * Sends one asynchronous GET of /me/ids_for_business for the given session in a RequestBatch of
 * its own and passes the reply to the supplied callback; run() only queues the request.
 */
package com.zalvovan.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class SignInBusinessIdFetch implements Runnable {
    final FacebookImpl impl;
    final Session session;
    final Request.Callback callback;

    SignInBusinessIdFetch(FacebookImpl impl, Session session, Request.Callback callback) {
        this.impl = impl;
        this.session = session;
        this.callback = callback;
    }

    public void run() {
        RequestBatch batch = new RequestBatch();
        // Seconds from Configuration become the milliseconds setTimeout takes, so 20 becomes
        // 20000.
        batch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
        batch.add(new Request(this.session, "/me/ids_for_business", null, HttpMethod.GET, this.callback));
        batch.executeAsync();
    }
}
