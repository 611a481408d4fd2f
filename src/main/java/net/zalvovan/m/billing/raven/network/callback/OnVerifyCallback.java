/*
 * Network.sendVerify calls this from the main looper. responseBody is null whenever the transport
 * failed.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnVerifyCallback {
    void onVerify(int resultCode, String responseBody);
}
