/*
 * Shows run-or-install prompts for games and generic two-button dialogs, and allows one popup at a
 * time through the shared isShowPopup flag. The network path fetches game JSON, picks a package
 * name and store URL for the configured market, and then either asks to launch the installed game
 * or opens the store page with a referral. The dialog builders inflate a layout looked up by name;
 * each button records its choice in isPositive and cancels, and the dismiss listener forwards to
 * the matching listener and resets both flags.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();
    private static final String GOOGLE_MARKET_BASE_URL          = "market://details?id=";
    /**
     * Every entry point that sets this flag checks it first and returns early when it is already
     * set. Each exit path clears it again, either directly or from a dialog's dismiss listener. It
     * is volatile because the UI thread and the HTTP callback both write it.
     */
    public static volatile boolean isShowPopup = false;
    /**
     * The right button sets this before cancelling, the dismiss listener reads it, and the
     * listener resets it to false so the next dialog starts out negative.
     */
    public static volatile boolean isPositive = false;

    /**
     * The toast is posted to the UI thread because this is also called from the HTTP result
     * listener. The text is looked up by resource name.
     */
    static void showErrorToast(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int viewId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_network_error");
                String strErrorMessage = activity.getApplicationContext().getResources().getString(viewId);

                Toast.makeText(activity, strErrorMessage, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * This must run on the UI thread, because it creates a Dialog; showStartGameDialog calls it
     * from runOnUiThread. It leaves isShowPopup to the caller, apart from clearing it on dismiss.
     * Both listeners must be non-null, since one of them is always called.
     */
    static void showAskDialog(final Activity activity, String strMsg, String strRight, String strLeft, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int viewId = Utils.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar");
        dialog.setContentView(viewId);
        // green with zero alpha, i.e. a transparent window background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        TextView tvMessage = (TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"));
        tvMessage.setText(strMsg);

        Button rightButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
        rightButton.setText(strRight);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = true;
                // Cancelling leads to dismissal, so the dismiss listener below makes the callback.
                // Closing the dialog any other way leaves isPositive false and runs the negative
                // listener.
                dialog.cancel();
            }
        });

        Button leftButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));
        leftButton.setText(strLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = false;
                dialog.cancel();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isPositive){
                    // The which argument is always 0, whichever button was pressed.
                    positiveListener.onClick(dialog, 0);
                }else{
                    negativeListener.onClick(dialog, 0);
                }
                isPositive = false;
                isShowPopup = false;
            }
        });

        dialog.show();
    }

    /**
     * Confirming launches packageName. Declining runs runnable, which may be null.
     */
    static void showStartGameDialog(final Activity activity, final String packageName, final Runnable runnable){

        // Do you want to start this game?
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // start game intent
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                // This returns null for a package with no launchable activity, and in that case
                // the dialog just closes.
                Intent startApp = pm.getLaunchIntentForPackage(packageName);
                if (startApp != null) {
                    activity.startActivity(startApp);
                }

                isShowPopup = false;
            }
        };

        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (runnable != null){
                    runnable.run();
                }

                isShowPopup = false;
            }
        };

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int viewId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_desc");
                String message = activity.getApplicationContext().getResources().getString(viewId);
                viewId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_confirm");
                String confirm = activity.getApplicationContext().getResources().getString(viewId);
                viewId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_cancle");
                String cancel = activity.getApplicationContext().getResources().getString(viewId);

                DialogUtility.showAskDialog(activity, message, confirm, cancel,
                        positiveListener, negativeListener);

                isShowPopup = true;
            }
        });
    }

    public static void showRunOrInstallGame(final Activity activity, String packageName, int adKey){
        if (isShowPopup) {
            Log.d(TAG, "Already popup is showing");
        } else {
            isShowPopup = true;

            if( Utils.isInstalledPackage(activity.getApplicationContext(), packageName) ) {
                showStartGameDialog(activity, packageName, null);
            }
            else {
                // go to google market

                try
                {
                    String url = GOOGLE_MARKET_BASE_URL + packageName;

                    url = ReferralReceiver.makeReferralUrl(url, adKey);

                    Uri referralUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, referralUri);
                    activity.startActivity(intent);
                }
                catch(Exception ex) {
                    // A failure such as no app handling the link is only printed, and the flag is
                    // still cleared below.
                    ex.printStackTrace();
                }

                isShowPopup = false;
            }
        }
    }

    /**
     * The flag is set before the asynchronous request, and the listener then clears it on every
     * branch except the one that shows the start dialog, which clears it on dismiss.
     */
    public static void showRunorInstallGame(final Activity activity, final String strServerUrl , String strGameCode, final int adKeyForGoogle, final Runnable runnable){
        if (isShowPopup){
            Log.d(TAG, "Already popup is showing");
            return;
        }else{
            isShowPopup = true;
        }

        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                String strPackageName = null;
                String strStoreUrl = null;

                // On a failed request the user sees an error toast and the guard is released.
                if (result.isSuccess() == false){
                    showErrorToast(activity);

                    isShowPopup = false;
                    return;
                }

                try {
                    JSONObject rootObj = new JSONObject(response);
                    JSONArray gamesArr = rootObj.getJSONArray("games");
                    // Only the first entry of "games" is used. A missing key or an empty array
                    // throws a JSONException, which the handler at the end catches.
                    JSONObject game = gamesArr.getJSONObject(0);

                    // find the market-specific package name, falling back to the google one
                    JSONObject nmPackageNameObj = game.getJSONObject("packageName");

                    String strMarket = Configuration.getMarket();
                    // For example, the market "tStore" gives the key "tStorePackage". If that key
                    // is absent or empty, "googlePackage" is used instead.
                    String strPackageNameKey = strMarket + "Package";

                    if( nmPackageNameObj.has(strPackageNameKey) ) {
                        strPackageName = nmPackageNameObj.getString(strPackageNameKey);
                    }

                    if( TextUtils.isEmpty(strPackageName) ) {
                        strPackageName = nmPackageNameObj.getString("googlePackage");
                    }

                    boolean bIsInstalled = Utils.isInstalledPackage(activity.getApplicationContext(), strPackageName);

                    JSONArray storeUrlObj = game.getJSONArray("appStores");

                    // The lowercase form is what gets matched against appStoreType in the loop
                    // below.
                    if( !TextUtils.isEmpty(strMarket) && true == strMarket.equals( "tStore" )) {
                        strMarket = "tstore";
                    }

                    // The loop keeps the URL of the first entry whose type contains both the
                    // market name and "Mobile". For example, the type "tstoreMobile" matches the
                    // market "tstore". strStoreUrl is reset after every non-match, so it ends up
                    // null when nothing matches.
                    for(int idx = 0 ; idx < storeUrlObj.length() ; ++idx) {
                        JSONObject appStoreUrl = storeUrlObj.getJSONObject(idx);
                        String strAppType = appStoreUrl.getString("appStoreType");
                        strStoreUrl = appStoreUrl.getString("appStoreUrl");

                        if( strAppType.contains(strMarket) && strAppType.contains("Mobile") )
                            break;

                        strStoreUrl = null;
                    }

                    // This is checked only after the store loop, so an empty package name from
                    // either key ends the flow with an error toast.
                    if( TextUtils.isEmpty(strPackageName) ) {
                        showErrorToast(activity);
                        isShowPopup = false;
                        return;
                    }

                    // The runnable is passed in as the decline action of the start dialog.
                    if (bIsInstalled){
                        DialogUtility.showStartGameDialog(activity, strPackageName, runnable);
                    } else{

                        if( TextUtils.isEmpty(strStoreUrl) ) {
                            // without store url go google
                            strStoreUrl = GOOGLE_MARKET_BASE_URL + strPackageName;
                        }

                        try {

                            String strAdUrl = ReferralReceiver.makeReferralUrl(strStoreUrl, adKeyForGoogle);

                            Uri googleUri = Uri.parse(strAdUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, googleUri);
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // No dialog was shown on this branch, so the guard is released right away.
                        isShowPopup = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast(activity);

                    isShowPopup = false;
                }
            }
        };

        DialogUtility.requestGameInfo(strServerUrl, strGameCode, listener);
    }


    private static void requestGameInfo(String urlStr, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener){
        StringBuffer url = new StringBuffer();
        url.append(urlStr);
        url.append("/extend?gameCode=");
        url.append(gameCode);

        Map<String, String> params = new HashMap<String, String>();

        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");
        Log.d(TAG, "requestGameInfo");
        task.execute(params, listener);
    }

    /**
     * This builds the same dialog as showAskDialog but owns the single-popup guard itself: it
     * returns silently while another popup is open. It must be called on the UI thread.
     */
    public static void showAlertDialog(final Activity activity, String strMsg, String strRight, String strLeft, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener)
    {
        if (isShowPopup){
            Log.d(TAG, "Already popup is showing");
            return;
        }else{
            isShowPopup = true;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int viewId = Utils.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar");
        dialog.setContentView(viewId);
        // green with zero alpha, i.e. a transparent window background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        TextView tvMessage = (TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"));
        tvMessage.setText(strMsg);

        Button rightButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
        rightButton.setText(strRight);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = true;
                dialog.cancel();
            }
        });

        Button leftButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));
        leftButton.setText(strLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = false;
                dialog.cancel();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isPositive){
                    positiveListener.onClick(dialog, 0);
                }else{
                    negativeListener.onClick(dialog, 0);
                }
                isPositive = false;
                isShowPopup = false;
            }
        });

        dialog.show();
    }
}
