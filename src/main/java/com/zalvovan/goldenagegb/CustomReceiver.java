package com.zalvovan.goldenagegb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.Tracker;
import com.zalvovan.analytics.ReferralReceiver;

/**
 * Hands the same install referral intent to two receivers in turn, so each sees the full
 * broadcast.
 */
public class CustomReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the referral to the MobileAppTracker receiver
        Tracker tracker = new Tracker();
        tracker.onReceive(context, intent);

        // Forward the referral to the analytics referral receiver
        ReferralReceiver gaReceiver = new ReferralReceiver();
        // This receiver has handed the intent on already: the ReferralReceiver must not hand it
        // back here.
        gaReceiver.setSendOtherBroadcastReceiver(true);
        gaReceiver.onReceive(context, intent);
    }
}
