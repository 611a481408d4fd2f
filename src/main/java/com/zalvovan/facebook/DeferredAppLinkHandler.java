/*
 * Receives deferred app-link data from the Facebook SDK and copies its target URI, plus the
 * campaignName, adSetName and adName query parameters, into static fields of FacebookImpl before
 * calling FacebookImpl.sendLog. When the data or its target URI is null, nothing is written or
 * sent.
 */
package com.zalvovan.facebook;

import android.content.Context;
import android.net.Uri;

import com.facebook.AppLinkData;

class DeferredAppLinkHandler implements AppLinkData.CompletionHandler {
    final FacebookImpl impl;
    final Context context;

    DeferredAppLinkHandler(FacebookImpl impl, Context context) {
        this.impl = impl;
        this.context = context;
    }

    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if(appLinkData != null) {
            Uri targetUri = appLinkData.getTargetUri();
            if(targetUri != null) {
                FacebookImpl.deepLink = targetUri.toString();

                // campaign parameters are optional; the log is sent either way
                try {
                    // getQueryParameter returns null for an absent key, so a missing parameter
                    // replaces any earlier value with null; an opaque URI such as mailto:x throws,
                    // leaving deepLink set but the remaining fields unchanged.
                    FacebookImpl.campaignName = targetUri.getQueryParameter("campaignName");
                    FacebookImpl.adSetName = targetUri.getQueryParameter("adSetName");
                    FacebookImpl.adName = targetUri.getQueryParameter("adName");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }

                FacebookImpl.sendLog(this.context);
            }
        }
    }
}
