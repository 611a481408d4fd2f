package com.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.storage.SessionDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferralReceiver extends BroadcastReceiver {
    static final String TAG = "REFERRER";

    private static final String REFERRAL_RECEIVER_PREF = "referral_receiver_data";

    private static final int NONE = 0;
    private static final int BEFORE = 1;
    private static final int AFTER = 2;

    static final int PROMOTION = 102;
    static final int START_DETAIL_ID = 11;
    static final int LOGIN_DETAIL_ID = 12;

    private static final String START = "start";
    private static final String LOGIN = "login";

    private static final String[] EXPECTED_PARAMETERS = {"serviceName", "serviceVersion", "serviceLocale", "category", "key", "referralGameCode", "installGameCode"};

    /**
     * Per-instance guard, so forwarding happens at most once for this receiver object even if
     * onReceive is called on it again.
     */
    private boolean isSendOtherBroadcastReceiver = false;

    boolean isSendOtherBroadcastReceiver() {
        return isSendOtherBroadcastReceiver;
    }

    public void setSendOtherBroadcastReceiver(boolean sendOtherBroadcastReceiver) {
        isSendOtherBroadcastReceiver = sendOtherBroadcastReceiver;
    }

    /**
     * Finds the receivers in this app declared for the referrer action, creates each by reflection
     * with its no-argument constructor and calls its onReceive directly with the original intent.
     * Receivers in other packages are skipped, and so is this class, which stops it from calling
     * itself.
     */
    private void sendOtherBroadcastReceiver(Context context, Intent intent) {
        if (isSendOtherBroadcastReceiver()) {
            Log.v(TAG, "already sent.");
            return;
        }

        // Set before the checks, so a null context or a null query result still counts as sent.
        setSendOtherBroadcastReceiver(true);

        Log.v(TAG, "sendOtherBroadcastReceiver. start");

        if (context == null) {
            Log.e(TAG, "sendOtherBroadcastReceiver. context is null");
            return;
        }

        PackageManager pm = context.getPackageManager();
        Intent intentBroadcastReceiver = new Intent("com.android.vending.INSTALL_REFERRER");
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intentBroadcastReceiver, 0);

        if (receivers == null) {
            Log.v(TAG, "sendOtherBroadcastReceiver. receivers is null");
            return;
        }

        for (ResolveInfo info : receivers) {
            String action = intent.getAction();
            // The action test reads the incoming intent, so a broadcast with any other action is
            // forwarded to nobody.
            if (info.activityInfo.packageName.equals(context.getPackageName()) && "com.android.vending.INSTALL_REFERRER".equals(action)) {
                if (!getClass().getName().equals(info.activityInfo.name)) {
                    Log.v(TAG, "trigger onReceive: class: " + info.activityInfo.name);
                    try {
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable e) {
                        Log.e(TAG, "error in BroadcastReceiver " + info.activityInfo.name + e);
                    }
                }
            }
        }

        Log.v(TAG, "sendOtherBroadcastReceiver. end");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "ReferralReceiver onReceive. start");

        // Forwarding runs before any validation, so other receivers get the intent even when this
        // one later rejects it.
        sendOtherBroadcastReceiver(context, intent);

        Bundle receivedBundle = intent.getExtras();
        if (receivedBundle == null) {
            Log.d(TAG, "empty data");
            return;
        }
        Log.d(TAG, "ReferralReceiver onReceive : " + receivedBundle);

        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            Log.d(TAG, "this is not the right intent");
            return;
        }

        String referralData = receivedBundle.getString("referrer");
        if (referralData == null || referralData.length() == 0) {
            Log.d(TAG, "empty referrer");
            return;
        }

        String decodedReferralData;

        try {
            // Turns %-escapes and + back into characters, e.g. "adKey%3D7" becomes "adKey=7".
            decodedReferralData = URLDecoder.decode(referralData, "UTF-8");
            Log.d(TAG, "referrer data : " + decodedReferralData);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
            return;
        }

        if (decodedReferralData.contains("netmarbles"))
        {
            Map<String, String> params = new HashMap<String, String>();
            String[] parameterPair = decodedReferralData.split("&");

            // Example: "serviceName=X&adKey=7&flag" gives {serviceName=X, adKey=7, flag=}; a
            // repeated key keeps its last value, and "a=b=c" keeps only b.
            for (String _entry : parameterPair) {
                String[] _keyValue = _entry.split("=");
                // a parameter without a value maps to an empty string
                params.put(_keyValue[0], _keyValue.length > 1 ? _keyValue[1] : "");
            }

            if (params.containsKey("adKey")) {
                String adKey = params.get("adKey");
                Log.d(TAG, "adKey contains. adKey : " + adKey);


                // The key is stored before the session check, so it is kept even when no install
                // is sent now.
                SessionDataManager.setAdKey(context, adKey);

                SessionImpl sessionImpl = SessionImpl.getInstance();
                SessionStatus sessionStatus = sessionImpl.getStatus();

                if (sessionStatus == null) {
                    Log.e(TAG, "sessionStatus is null.");
                    return;
                }

                Log.v(TAG, "sessionStatus : " + sessionStatus);
                // Compares status order values; statuses ordered below INITIALIZED send nothing
                // here.
                if (sessionStatus.getValue() >= SessionStatus.INITIALIZED.getValue()) {
                    Log.v(TAG, "sessionStatus is initialized. sendInstall");
                    sessionImpl.sendInstall();
                }
            }

            Log.d(TAG, "ReferralReceiver onReceive. end");
        } else {
            Log.d(TAG, "is not ZalvovanS game");
        }
    }

    public static String makeReferralUrl(String url, int adKey) {
        if (url != null) {
            if (url.contains("market://")) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("serviceName").append("=").append("netmarbles");
                buffer.append("&");
                buffer.append("adKey").append("=").append(adKey);

                String referralData = buffer.toString();

                try {
                    // If encoding fails, the unencoded pairs built above are used instead.
                    referralData = URLEncoder.encode(buffer.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                StringBuilder urlBuffer = new StringBuilder();
                urlBuffer.append(url);

                urlBuffer.append("&");
                urlBuffer.append("referrer").append("=").append(referralData);

                Log.d(TAG, "referralUrl : " + urlBuffer.toString());

                url = urlBuffer.toString();
            } else {
                Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
            }
        }
        return url;
    }
}
