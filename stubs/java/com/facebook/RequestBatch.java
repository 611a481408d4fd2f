/*
 * Stand-in for the Facebook SDK 3.x RequestBatch: its requests are answered in order off the main
 * thread (LocalGraph answers at once, well within any timeout), and each callback runs on the main
 * thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
    private final List<Request> requests = new ArrayList<>();
    private int timeout;

    public void setTimeout(int timeoutInMilliseconds) {
        this.timeout = timeoutInMilliseconds;
    }

    public void add(Request request) {
        requests.add(request);
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Request request : requests) {
                    final Response response = request.execute();
                    if (null != request.callback) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                request.callback.onCompleted(response);
                            }
                        });
                    }
                }
            }
        }, "RequestBatch").start();
    }
}
