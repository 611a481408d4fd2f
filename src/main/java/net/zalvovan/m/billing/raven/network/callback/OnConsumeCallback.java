/*
 * Receives the result code and the raw response of a consume request.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnConsumeCallback {
    void onConsume(int resCode, String response);
}
