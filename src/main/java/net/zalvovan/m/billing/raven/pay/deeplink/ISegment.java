package net.zalvovan.m.billing.raven.pay.deeplink;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * What one deep link host does: DeepLinkProxy reads the query into TransactionData and executes.
 */
public interface ISegment {
    void execute(Activity activity, TransactionData data, Uri uri, OnSegmentCallback callback);

    PayEnvironment getEnvironmentConfig(Context context);

    Map<String, String> getQueryParameters(Uri uri);

    TransactionData getTransactionData(Map<String, String> parameters);
}
