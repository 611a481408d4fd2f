/*
 * Receives the result of a pay flow together with its payload string.
 */
package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPayCallback {
    void onPay(IAPResult result, String payload);
}
