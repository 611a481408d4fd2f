/*
 * Stand-in for the Facebook SDK 3.x Request: one Graph call, answered by LocalGraph off the main
 * thread, its callback run on the main thread as the SDK does.
 */
package com.facebook;

import android.os.Bundle;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = null == parameters ? new Bundle() : parameters;
        this.httpMethod = null == httpMethod ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    Response execute() {
        return LocalGraph.answer(session, graphPath, parameters, httpMethod);
    }

    public void executeAsync() {
        RequestBatch batch = new RequestBatch();
        batch.add(this);
        batch.executeAsync();
    }
}
