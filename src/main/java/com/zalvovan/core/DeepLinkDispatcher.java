package com.zalvovan.core;

import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatch deep link
 * @hide
 */
public class DeepLinkDispatcher {
    private static final String TAG = DeepLinkDispatcher.class.getName();

    /**
     * Keyed by exact URI host; HashMap lookup is case-sensitive.
     */
    Map<String, IDeepLink> deepLinkMap = new HashMap<>();

    /**
     * Dispatch a view intent to the handler registered for its host.
     * @param intent new intent
     */
    void onNewIntent(Intent intent) {
        if (null == intent) return;

        final String action = intent.getAction();
        final String dataString = intent.getDataString();
        Log.i(TAG, "onNewIntent: " + dataString);
        if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
            try {
                Uri uri = Uri.parse(dataString);
                // A URI without a host yields null here, which finds only a handler registered
                // under a null host.
                String uriHost = uri.getHost();
                Log.i(TAG, "uri host: " + uriHost);

                IDeepLink deepLink = deepLinkMap.get(uriHost);
                if (null != deepLink) {
                    deepLink.onDeepLink(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set handle function at each host.
     * @param host Host of url in deep link
     * @param deepLink handle function
     */
    void addDeepLink(String host, IDeepLink deepLink) {
        // A second registration for the same host replaces the first.
        deepLinkMap.put(host, deepLink);
    }

    /**
     * Constructor
     */
    DeepLinkDispatcher(){}

    public static DeepLinkDispatcher getInstance() {
        return DeepLinkDispatcherHolder.instance;
    }
}
