/*
 * Watches incoming SMS broadcasts and passes the sender and body of each message part whose sender
 * matches a registered number to a single listener. The sender list and the listener are static,
 * so every instance shares them. One instance can be configured through the listener constructor
 * and addCatchSender, and another created with the no-arg constructor then uses the same matching.
 * Nothing is reported until a listener is set and at least one number has been added.
 */
package net.zalvovan.m.billing.pluto.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
    final static String TAG = "SmsReceiver";
    final static String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Created once, with room for ten entries, and never reset in this class. Numbers from all
     * instances accumulate here, and duplicates are kept.
     */
    private static List<String> mSender = null;
    private static SmsReceiverListener mListener = null;

    public SmsReceiver() {
        if (mSender == null) {
            mSender = new ArrayList<String>(10);
        }
    }

    public SmsReceiver(SmsReceiverListener listener) {
        if (mSender == null) {
            mSender = new ArrayList<String>(10);
        }
        // Replaces any earlier listener for every instance, because the field is static.
        SmsReceiver.mListener = listener;
    }

    public void addCatchSender(String phoneNumber) {
        if(phoneNumber != null) {
            mSender.add(phoneNumber);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        
        // Broadcasts with any other action are ignored.
        if (action.equals(ACTION)) {
            final Bundle bunde = intent.getExtras();
            
            if (bunde != null) {
                // "pdus" holds one raw PDU per message part. A long SMS split into several parts
                // therefore triggers one match check, and possibly one callback, per part.
                final Object messages[] = (Object[]) bunde.get("pdus");
                
                if (messages != null) {
                    SmsMessage smsMessage[] = new SmsMessage[messages.length];
                    
                    for (int n = 0; n < messages.length; n++) {
                        smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
                        
                        Log.d(TAG, "NEW SMS " + n + "th");
                        Log.d(TAG, "DisplayOriginatingAddress : " + smsMessage[n].getDisplayOriginatingAddress());
                        Log.d(TAG, "EmailFrom : " + smsMessage[n].getEmailFrom());
                        Log.d(TAG, "OriginatingAddress : " + smsMessage[n].getOriginatingAddress());
                        Log.d(TAG, "MessageBody : " + smsMessage[n].getOriginatingAddress());
                        Log.d(TAG, "ServiceCenterAddress : " + smsMessage[n].getServiceCenterAddress());
                        Log.d(TAG, "TimestampMillis : " + smsMessage[n].getTimestampMillis());
                        
                        // Matching is an exact string comparison against the display address. A
                        // registered number must be in the same form the network reports; for
                        // example, "+15550100" does not match "5550100".
                        if (mSender != null && mListener != null && mSender.size() > 0 && mSender.contains(smsMessage[n].getDisplayOriginatingAddress())) {
                            mListener.onReceive(smsMessage[n].getDisplayOriginatingAddress(), smsMessage[n].getDisplayMessageBody());
                        }
                    }
                }
            }
        }
    }
}
