/*
 * Receives a deep link segment's result and any extra parameters it returns.
 */
package net.zalvovan.m.billing.raven.pay.callback;

import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnSegmentCallback {
    void onSegment(IAPResult result, Map<String, String> extraParams);
}
