/*
 * Looks up the device advertising ID through Google Play services whenever a message reaches this
 * handler, and passes the ID and the limit-ad-tracking flag to a callback. The lookup runs on the
 * looper given to the constructor, and because the call blocks, that looper should belong to a
 * background thread.
 */
package com.zalvovan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHandler extends Handler{

    Context context;
    AdvertisingIdCallback advertisingIdCallback;
    public AdvertisingIdHandler(Looper looper, Context context, AdvertisingIdCallback advertisingIdCallback) {
        super(looper);
        this.context = context;
        this.advertisingIdCallback = advertisingIdCallback;
    }

    @Override
    public void handleMessage(Message msg) {


        // The message contents are ignored, so each message triggers one lookup. If any of the
        // three caught exceptions occurs, the callback is not called and the caller gets no result
        // at all.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (advertisingIdCallback != null){
                advertisingIdCallback.onReceived(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    public interface AdvertisingIdCallback {
        void onReceived(String advertisingID, boolean isLimitAdTrackingEnabled);
    }
}
