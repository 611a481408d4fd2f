/*
 * Receives a result code, the transaction id and the raw response of an initialize request.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnInitializeCallback {
    void onInitialize(int resCode, long transactionId, String response);
}
