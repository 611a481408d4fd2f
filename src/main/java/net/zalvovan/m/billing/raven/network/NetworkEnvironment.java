/*
 * Immutable pair of target URL and HTTP method, which NetworkThread passes to HttpConnector for
 * one request.
 */
package net.zalvovan.m.billing.raven.network;

public class NetworkEnvironment {
    public final String url;
    public final String method;

    public NetworkEnvironment(String url, String method) {
        this.url = url;
        this.method = method;
    }
}
