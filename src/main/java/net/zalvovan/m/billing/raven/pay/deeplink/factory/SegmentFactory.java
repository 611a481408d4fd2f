/*
 * Maps a deep link host to the segment that handles it, matching the host without regard to case.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.factory;

import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.PurchaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuIdsSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuListSegment;

/**
 * The segment for a deep link host: nmiap{gameCode}://purchase, ://skulist or ://skuids; null for
 * others.
 */
public class SegmentFactory {

    public static ISegment newInstance(String host) {
        if ("purchase".equalsIgnoreCase(host)) {
            return new PurchaseSegment();
        } else if ("skulist".equalsIgnoreCase(host)) {
            return new SkuListSegment();
        } else if ("skuids".equalsIgnoreCase(host)) {
            return new SkuIdsSegment();
        }
        // Any other host gets null, and so does a null host, because equalsIgnoreCase(null) is
        // false. Callers must check for null before executing.
        return null;
    }
}
