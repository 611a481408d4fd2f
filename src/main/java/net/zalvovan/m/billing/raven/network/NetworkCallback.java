package net.zalvovan.m.billing.raven.network;

/**
 * responseCode 0 means the request went through and responseBody holds the server's answer.
 */
public interface NetworkCallback {
    void onReceive(int responseCode, String responseBody);
}
