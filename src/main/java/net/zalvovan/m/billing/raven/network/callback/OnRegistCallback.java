/*
 * Network.sendRegist passes this to RegistRequest; it receives a result code and the response
 * body.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnRegistCallback {
    void onRegist(int resultCode, String responseBody);
}
