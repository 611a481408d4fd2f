/*
 * Handles an incoming deep link whose scheme contains "nmiap" and answers it with a second deep
 * link. The link's host picks an ISegment from SegmentFactory, which parses the query, builds
 * TransactionData and runs the work. Its callback hands back an IAPResult and optional extra
 * parameters. sendDeepLink then launches an ACTION_VIEW intent to a URI built from the link's
 * gameCode and callbackUri parameters. Any check that fails short-circuits to a
 * PARAMETER_INVALIDATE reply. sendDeepLink finishes the activity in its finally block, whether or
 * not the reply could be sent.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.factory.SegmentFactory;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class DeepLinkProxy extends Activity {
    private static final String TAG = "DeepLinkProxy";

    /**
     * Accepts the intent only when its scheme contains "nmiap" in any letter case and its data has
     * a non-empty host, because the host is what selects the segment.
     */
    private boolean checkIntentData(Intent intent) {
        IAP.logIAP("DeepLinkProxy", "receive uri : " + intent.getData().toString());

        return (intent != null) && !Utility.isEmpty(intent.getScheme()) && intent.getScheme().toLowerCase().contains("nmiap") && (intent.getData() != null) && !Utility.isEmpty(intent.getData().getHost());
    }

    /**
     * If the segment, its query map and its TransactionData are all non-null, the reply is sent
     * later from the segment's callback. The callback reuses the incoming query map, so the same
     * gameCode and callbackUri address the reply.
     */
    private void segmentProcess(Uri uri) {
        final ISegment segment = SegmentFactory.newInstance(uri.getHost());
        final Map<String, String> queryParams;
        if (segment != null) {
            queryParams = segment.getQueryParameters(uri);
            if (queryParams != null) {
                final TransactionData transactionData = segment.getTransactionData(queryParams);
                if (transactionData != null) {
                    // Tags the transaction with mode "DL" before the segment runs.
                    transactionData.setModeFlag("DL");
                    segment.execute(this, transactionData, uri, new OnSegmentCallback() {
                        public void onSegment(IAPResult iapResult, Map<String, String> extraParams) {
                            sendDeepLink(queryParams, iapResult, extraParams);
                        }
                    });
                    // Returns here so the invalid-parameter reply below is not sent as well; the
                    // callback sends the real reply.
                    return ;
                }
            }
        }
        // Reached when no segment matches the host, or when the segment yields no query map or no
        // transaction data.
        sendDeepLink(uri, new IAPResult(IAPResponse.PARAMETER_INVALIDATE));
    }

    private void sendDeepLink(Uri uri, IAPResult iapResult) {
        // With no matching segment, a plain BaseSegment parses the query so the reply target can
        // still be read; there are no extra parameters.
        sendDeepLink(new BaseSegment().getQueryParameters(uri), iapResult, null);
    }

    final void sendDeepLink(Map<String, String> queryParams, IAPResult iapResult, Map<String, String> extraParams) {
        try {
            String gameCode = queryParams.get("gameCode");
            String callbackUri = queryParams.get("callbackUri");
            // Without either value there is nowhere to reply. The early return still passes
            // through finally, so the activity closes.
            if (Utility.isEmpty(gameCode) || Utility.isEmpty(callbackUri)) {
                IAP.logIAP("DeepLinkProxy", "sendDeepLink fail : invalid params");
                return;
            }

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("nm" + gameCode);
            builder = setCallbackUri(builder, callbackUri);
            builder.appendQueryParameter("resultCode", Integer.toString(iapResult.getResponse()));
            builder.appendQueryParameter("resultMsg", iapResult.getMessage());
            // Extras are appended after resultCode and resultMsg, in the map's own iteration
            // order.
            if ((extraParams != null) && (extraParams.size() > 0)) {
                for (String key : extraParams.keySet()) {
                    builder.appendQueryParameter(key, extraParams.get(key));
                }
            }

            Uri uri = builder.build();
            IAP.logIAP("DeepLinkProxy", "sendDeepLink : " + uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            return;
        } catch (Exception e) {
            // Any exception, such as startActivity finding no app for the reply URI, is only
            // printed. The caller gets no reply in that case.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return and the exception, so this proxy
            // never outlives one reply attempt.
            finish();
        }
    }

    // Splits "authority/path" into the builder's authority and path
    private Uri.Builder setCallbackUri(Uri.Builder builder, String uri) {
        // Splits at the first slash only: "host/a/b" gives authority "host" and path "a/b". With a
        // leading slash, as in "/x", no authority is set. Without any slash, the whole string is
        // the authority.
        if (uri.contains("/")) {
            String authority = uri.substring(0, uri.indexOf('/'));
            String path = uri.substring(uri.indexOf('/') + 1, uri.length());

            if (!Utility.isEmpty(authority)) {
                builder.authority(authority);
            }

            if (!Utility.isEmpty(path)) {
                builder.path(path);
            }
        } else {
            builder.authority(uri);
        }
        return builder;
    }

    /**
     * Back presses are ignored, so the user cannot close the proxy by hand; it ends through
     * finish() in sendDeepLink.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP("DeepLinkProxy", "DeepLinkProxy onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A rejected intent still goes through sendDeepLink, so a PARAMETER_INVALIDATE reply is
        // attempted whenever the link carries gameCode and callbackUri.
        if (!checkIntentData(intent)) {
            sendDeepLink(intent.getData(), new IAPResult(IAPResponse.PARAMETER_INVALIDATE));
        } else {
            segmentProcess(intent.getData());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IAP.logIAP("DeepLinkProxy", "DeepLinkProxy onDestroy");
    }
}
