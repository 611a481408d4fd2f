/*
 * Opens a full-screen web dialog for customer support and passes plug-in lifecycle calls on to it.
 * A caller passes a location to show(). showConsult then checks for an activity, and
 * initializeConsult checks permissions and caches the game code, player ID and optional phone
 * number. showConsult next reads the session's consult URL and sets the session cookies. Finally
 * showCustomerSupportDialog builds the query string with getConsultUrl on the UI thread and opens
 * the dialog. setLocation must run before show, because the page-name lookup depends on the static
 * location codes it fills. One shared instance holds the current dialog, and the lifecycle
 * callbacks forward to it.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customersupport.CustomerSupportDataManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomerSupport implements IUIView {

    static final String TAG = CustomerSupport.class.getName();

    private static final String VERSION = "1.0.1.4000";

    /**
     * Offsets of each page from the base location. Each offset is also the index of that page's
     * name in CUSTOMER_SUPPORT_PAGE_NAMES, so the two must stay in the same order.
     */
    private static final int LOC_HOME = 0;
    private static final int LOC_FAQ = 1;
    private static final int LOC_INQUIRY = 2;
    private static final int LOC_GUIDE = 3;
    private static final int LOC_INQUIRY_HISTORY = 4;

    private static final String CUSTOMER_SUPPORT_PAGE_NAMES[] = {
            "home", "faq" , "consult", "guide", "myList"
    };

    /**
     * Base location set by setLocation; it stays 0 until that call.
     */
    private static int DEFAULT_LOCATION;

    /**
     * Absolute location codes that callers pass to show(), each the base plus its offset; for a
     * base of 100, HOME is 100 and INQUIRY_HISTORY is 104.
     */
    public static int HOME;
    public static int FAQ;
    public static int INQUIRY;
    public static int GUIDE;
    public static int INQUIRY_HISTORY;

    /**
     * Fixed values that getConsultUrl sends unchanged as query parameters.
     */
    private String consultType = "SDTY0003";
    private String pinId;
    private String partnerCode = "zalvovan";
    private String gameCode;
    private final String osType = "DVTY0001";

    /**
     * Filled only when READ_PHONE_STATE is granted; when it is empty, getConsultUrl leaves the
     * mobileNumber parameter out of the URL.
     */
    private String mobileNumber;

    /**
     * Latest dialog opened, replaced on each show and read by the lifecycle callbacks; null until
     * the first show.
     */
    CustomerSupportDialog customerSupportDialog;

    CustomerSupport() {
        Log.i(TAG, "[Plug-in Version] CustomerSupport : " + VERSION);
    }

    @Override
    public void setLocation(int defaultLocation, int version) {
        // These are statics, so each call recomputes every location code from the new base.
        DEFAULT_LOCATION = defaultLocation;
        HOME = DEFAULT_LOCATION + LOC_HOME;
        FAQ = DEFAULT_LOCATION + LOC_FAQ;
        INQUIRY = DEFAULT_LOCATION + LOC_INQUIRY;
        GUIDE = DEFAULT_LOCATION + LOC_GUIDE;
        INQUIRY_HISTORY = DEFAULT_LOCATION + LOC_INQUIRY_HISTORY;
    }

    @Override
    public void show(int type, UIViewListener uiViewListener) {
        // The activity may be null here; showConsult reports that through onFailed.
        Activity activity = ActivityManager.getInstance().getActivity();
        showConsult(activity, type, uiViewListener);
    }

    @Override
    public void close() {
        // Dismissing runs the dismiss listener set in showCustomerSupportDialog, which restores
        // the orientation and calls onClosed.
        if(customerSupportDialog != null) {
            customerSupportDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Forwarded only while the dialog is visible.
        if(customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onResume();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if(customerSupportDialog != null) {
            customerSupportDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is passed to the dialog; any other activity result is ignored.
        if(requestCode == 40828) {
            if(customerSupportDialog != null) {
                customerSupportDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // isNewVersion stores the version as a side effect, so the log is sent once per version
        // change and not on every session.
        if(isNewVersion(context)) {
            CustomerSupportLog.sendNewVersion("CustomerSupport",
                    VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int i) {

    }

    /**
     * Compares the version stored by the data manager with VERSION; on a mismatch it stores
     * VERSION and returns true, so an immediate second call returns false. It relies on getVersion
     * returning a non-null string.
     */
    boolean isNewVersion(Context context) {

        boolean isVersionChanged = false;
        String beforeVersion = CustomerSupportDataManager.getVersion(context);
        String currentVersion = VERSION;

        if(!beforeVersion.equals(currentVersion)) {
            CustomerSupportDataManager.setVersion(context, currentVersion);
            isVersionChanged = true;
        }

        return isVersionChanged;
    }

    /**
     * Each failure path calls onFailed once, if a listener was given, and returns before any
     * dialog is shown or log is sent. Only success reaches showCustomerSupportDialog, which
     * reports onOpened and onClosed.
     */
    private void showConsult(Activity activity, final int location, final UIViewListener uiViewListener) {

        if (activity == null) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }

            return;
        }

        Context context = activity.getApplicationContext();

        // This call also fills gameCode, pinId and mobileNumber, which getConsultUrl reads later.
        if(!initializeConsult(context)) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }

            return;
        }

        final SessionImpl session = SessionImpl.getInstance();
        String consultUrl = session.getUrl("consultUrl");

        if (consultUrl == null) {
            com.zalvovan.Log.e(TAG, "consultUrl: " + consultUrl);
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        } else {
            com.zalvovan.Log.d(TAG, "consultUrl: " + consultUrl);
        }

        // Cookies are set before the dialog loads the URL, so the page receives the session's
        // common cookies.
        CookieHelper.setZalvovanCookies(activity, session.getCommonCookies());

        final String url = consultUrl;

        showCustomerSupportDialog(activity, url, location, uiViewListener);

        // Logged right after the dialog is scheduled; the dialog itself is created later on the UI
        // thread.
        CustomerSupportLog.showConsultView();
    }

    /**
     * Only INTERNET is required. A missing READ_PHONE_STATE logs a warning and skips the phone
     * number. When INTERNET is missing, the method returns false without touching the cached
     * fields.
     */
    private boolean initializeConsult(Context context) {

        boolean result = true;
        StringBuffer errMsg = new StringBuffer();
        boolean isInternetPermit = Utils.checkPermission(context, Manifest.permission.INTERNET);
        boolean isPhoneStatePermit = Utils.checkPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (!isInternetPermit) {
            errMsg.append("Permission Denied").append("\n")
                    .append("Please Check AndroidManifest").append("\n")
                    .append("<uses-permission android:name=\"android.permission.INTERNET\"/>")
                    .append("\n");

            result = false;
        }

        if (!isPhoneStatePermit) {
            StringBuffer warningMsg = new StringBuffer();
            warningMsg.append("Permission Denied").append("\n")
                    .append("Please Check AndroidManifest").append("\n")
                    .append("<uses-permission android:name=\"android.permission.READ_PHONE_STATE\"/>")
                    .append("\n");
            com.zalvovan.Log.w(TAG, warningMsg.toString());
        }

        if (!result) {
            com.zalvovan.Log.i(TAG, errMsg.toString());
        } else {
            gameCode = com.zalvovan.Configuration.getGameCode();
            pinId = SessionImpl.getInstance().getPlayerID();
            if(isPhoneStatePermit) {
                mobileNumber = Utils.getMobileNumber(context);
                // With TOA_International this prefixes a plus sign when the number does not
                // already start with one.
                mobileNumber = PhoneNumberUtils.stringFromStringAndTOA(mobileNumber, PhoneNumberUtils.TOA_International);
            }
        }

        return result;
    }

    private void showCustomerSupportDialog(final Activity activity, final String url, final int location,
            final UIViewListener listener) {

        // Dialog creation and orientation changes must run on the UI thread, and show() may be
        // called from another thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Orientation follows the sensor while the dialog is shown and is restored on dismiss.
                final int defaultOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                customerSupportDialog = null;

                String consultUrl = getConsultUrl(activity.getApplicationContext(), url, location);

                com.zalvovan.Log.d(TAG, "consultUrl : " + consultUrl);

                customerSupportDialog = new CustomerSupportDialog(activity,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, consultUrl);
                customerSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Restores the orientation captured before the switch to sensor mode, then
                        // tells the caller that the view closed.
                        activity.setRequestedOrientation(defaultOrientation);

                        if(listener != null) {
                            listener.onClosed();
                        }
                    }
                });
                customerSupportDialog.show();

                if(listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    /**
     * Builds url?key=value&... from the session, the device, the cached fields and Configuration.
     * Only device and mobileNumber are URL-encoded, so a model such as Pixel 7 becomes Pixel+7. It
     * must run after initializeConsult so that gameCode and pinId are set.
     */
    final String getConsultUrl(Context context, String url, int location) {

        String country = SessionImpl.getInstance().getCountryCode();
        String locale = Locale.getDefault().getLanguage();
        String osVersion = Build.VERSION.RELEASE;
        String appVersion = Utils.getAppVersion(context);
        String device = Build.MODEL;

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(url).append("?");
        strBuffer.append("urlparam").append("=").append(getPageName(location)).append("&");
        strBuffer.append("gameCode").append("=").append(gameCode).append("&");
        strBuffer.append("consultType").append("=").append(consultType).append("&");
        // The player ID fills four parameters: consultUserPinId, pinId, nickName and userId.
        strBuffer.append("consultUserPinId").append("=").append(pinId).append("&");
        strBuffer.append("pinId").append("=").append(pinId).append("&");
        strBuffer.append("nickName").append("=").append(pinId).append("&");
        strBuffer.append("userId").append("=").append(pinId).append("&");
        strBuffer.append("partnerCode").append("=").append(partnerCode).append("&");
        strBuffer.append("osType").append("=").append(osType).append("&");
        strBuffer.append("osVersion").append("=").append(osVersion).append("&");
        strBuffer.append("gameVersion").append("=").append(appVersion).append("&");
        strBuffer.append("lcCountry").append("=").append(country).append("&");
        strBuffer.append("lcLocale").append("=").append(locale).append("&");
        strBuffer.append("device").append("=");
        try{
            strBuffer.append(URLEncoder.encode(device, "UTF-8"));
        }catch (UnsupportedEncodingException e){
            // Java always supports UTF-8, so this fallback, which appends the raw value, is not
            // expected to run.
            e.printStackTrace();
            strBuffer.append(device);
        }
        strBuffer.append("&");

        strBuffer.append("channelUserId").append("=").append(getChannelUserIDList()).append("&");
        // Fixed flag that ends the unconditional parameters, so each parameter after it starts
        // with its own ampersand.
        strBuffer.append("nickNameOpenFlag").append("=").append("1");
        if(!TextUtils.isEmpty(mobileNumber)) {
            strBuffer.append("&").append("mobileNumber").append("=");
            try {
                strBuffer.append(URLEncoder.encode(mobileNumber, "UTF-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                strBuffer.append(mobileNumber);
            }
        }
        strBuffer.append("&").append("store").append("=").append(com.zalvovan.Configuration.getMarket());
        strBuffer.append("&").append("sdkVer").append("=").append(com.zalvovan.Configuration.getSDKVersion());
        strBuffer.append("&").append("nmlocalizedlevel").append("=").append(com.zalvovan.Configuration.getLocalizedLevel());

        return strBuffer.toString();
    }

    /**
     * Maps an absolute location to its page name by subtracting the base. With a base of 100,
     * location 102 gives index 2, which is consult. Out-of-range locations give null, which
     * StringBuffer writes as the text null.
     */
    private String getPageName(int location) {

        if(   location < DEFAULT_LOCATION
                || location > INQUIRY_HISTORY ) return null;

        return CUSTOMER_SUPPORT_PAGE_NAMES[location - DEFAULT_LOCATION];
    }

    /**
     * Builds a JSON-style object from channel key to channel ID and skips channels whose ID is
     * empty. The first entry opens with a brace and quote, and each later entry's separator also
     * closes the previous value. Keys a and b with IDs 1 and 2 give {"a":"1","b":"2"}. With no IDs
     * the result is an empty string, not {}.
     */
    private String getChannelUserIDList() {
        StringBuilder channelUserIDList = new StringBuilder();
        // Copies the keys into a list so they can be walked by index.
        List<String> list = new ArrayList<String>(ChannelManager.getInstance().getChannelKeys());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);

            String channelId = ChannelManager.getInstance().getChannelID(key);
            if (TextUtils.isEmpty(channelId)) continue;

            if (channelUserIDList.length() == 0) {
                channelUserIDList.append("{\"");
            } else {
                channelUserIDList.append("\",\"");
            }
            channelUserIDList.append(key).append("\":\"").append(channelId);
        }

        if (channelUserIDList.length() != 0) {
            channelUserIDList.append("\"}");
        }

        return channelUserIDList.toString();
    }

    /**
     * Holder idiom: the instance is created when CustomerSupportHolder is first loaded, and class
     * initialization runs only once.
     */
    public static CustomerSupport getInstance() {
        return CustomerSupportHolder.instance;
    }

    private static class CustomerSupportHolder {
        final static CustomerSupport instance = new CustomerSupport();
    }
}
