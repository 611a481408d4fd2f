package com.zalvovan.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of a reserved push (GCMIntentService sets it at the push's reservedDate) and
 * hands the push, now without its reservation, to GCMIntentService as a message just received.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, GCMIntentService.class).setAction(GCMIntentService.INTENT_FROM_GCM_MESSAGE).putExtras(intent));
    }
}
