/*
 * Runs one HTTP call off the caller's thread. start stores the payload in content and submits this
 * object to the pool; run builds an HttpConnector from the environment and reports the outcome to
 * the callback. The callback runs on the pool thread, so a caller that needs the main thread must
 * post back itself, as Network does.
 */
package net.zalvovan.m.billing.raven.network;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.helper.HttpConnector;

import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

/**
 * Sends one request on the pool through HttpConnector: a JSON body (start(String)) or a form
 * (start(Map)). The callback gets 0 and the body, or the HTTP status (-1 without one) and null.
 */
public class NetworkThread implements Runnable {

    public interface OnNetworkResultListener {
        void onResult(boolean result);
    }

    private NetworkEnvironment environment;
    private ThreadPoolExecutor threadPool;
    private NetworkCallback callback;
    private Object content;

    /**
     * Adapts a yes/no listener: success means responseCode 0, so any HTTP error status or other
     * failure reports false.
     */
    public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor threadPool, final OnNetworkResultListener listener) {
        this(environment, threadPool, new NetworkCallback() {
            @Override
            public void onReceive(int responseCode, String responseBody) {
                listener.onResult(0 == responseCode);
            }
        });
    }

    public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor threadPool, NetworkCallback callback) {
        this.environment = environment;
        this.threadPool = threadPool;
        this.callback = callback;
    }

    public void start(String body) {
        // content is read in run on a pool thread, so it has to be set before execute, as it is
        // here.
        content = body;
        threadPool.execute(this);
    }

    public void start(Map<String, String> form) {
        content = form;
        threadPool.execute(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        HttpConnector connector = new HttpConnector(environment.url, environment.method);
        try {
            // The payload's type picks the encoding. A String is parsed as a JSON object, and a
            // malformed one throws and reports -1. Any other content is cast to a form map.
            String body = content instanceof String
                    ? connector.execute(new JSONObject((String) content), new BasicResponseHandler())
                    : connector.execute((Map<String, String>) content, new BasicResponseHandler());
            callback.onReceive(0, body);
        } catch (HttpResponseException e) {
            // BasicResponseHandler throws HttpResponseException for statuses of 300 and up, so a
            // 404 reaches the callback as 404 with a null body.
            callback.onReceive(e.getStatusCode(), null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as no connection or bad JSON, is logged and reported as -1.
            callback.onReceive(-1, null);
        }
    }
}
