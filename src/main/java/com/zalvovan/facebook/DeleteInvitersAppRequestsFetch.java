/*
 * Runnable that asks the Graph API for the signed-in user's app requests as a one-request GET
 * batch on the stored session, started without waiting, so the reply reaches only the given
 * callback.
 */
package com.zalvovan.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class DeleteInvitersAppRequestsFetch implements Runnable {
    final FacebookImpl impl;
    final Request.Callback callback;
    final Session session;

    DeleteInvitersAppRequestsFetch(FacebookImpl impl, Session session, Request.Callback callback) {
        this.impl = impl;
        this.session = session;
        this.callback = callback;
    }

    public void run() {
        RequestBatch requestBatch = new RequestBatch();
        // The setting is in seconds and the batch takes milliseconds, so a 10-second setting
        // becomes 10000.
        requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
        requestBatch.add(new Request(this.session, "/me/apprequests", null, HttpMethod.GET, this.callback));
        requestBatch.executeAsync();
    }
}
