/*
 * Holds the SDK configuration in two layers. Values parsed from the app's
 * res/xml/nmconfiguration.xml by initWithXml and loadXml go into plain fields. Overrides written
 * by the setters, and by the stored custom-configuration string through checkDynamicConfiguration,
 * go into a TopPriorityConfiguration. Each getter returns the override when it is non-null,
 * otherwise the XML value or its field default. checkConfiguration validates the XML-layer fields
 * and then reports missing manifest permissions and a missing push icon. The language methods
 * store a language through ConfigurationDataManager and apply it as the JVM default Locale and as
 * the activity's resource configuration, taking the context and activity from the ActivityManager
 * singleton on each call.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.storage.ConfigurationDataManager;
import com.zalvovan.util.Utils;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Configuration implements
 * @hide
 */
public class ConfigurationImpl {
    public final static String TAG = ConfigurationImpl.class.getCanonicalName();
    
    /**
     * Values read from the XML file, with these field defaults kept when the file lacks a tag;
     * getters prefer the matching override in topPriorityConfiguration.
     */
    private String gameCode;
    private String zone;
    private String gmc2Url;
    private boolean useLog = false;
    private boolean usePush = true;
    private boolean useFixedPlayerID = false;
    private String market = "googleplay";
    private int httpTimeOutSec = 15;
    private String localizedLevel = "1";

    /**
     * Override layer whose fields start null, so each getter falls back to the XML value until the
     * matching setter runs; passing this gives the override object its owner reference.
     */
    private TopPriorityConfiguration topPriorityConfiguration = new TopPriorityConfiguration(this);

    /**
     * Every getter follows the same pattern: the override if non-null, otherwise the XML-layer
     * field. For example, after setZone("dev"), getZone() returns "dev" even if the XML said
     * "real", and setZone(null) brings the XML value back.
     */
    public String getGameCode() {
        return topPriorityConfiguration.gameCode != null ? topPriorityConfiguration.gameCode : gameCode;
    }

    public String getZone() {
        return topPriorityConfiguration.zone != null ? topPriorityConfiguration.zone : zone;
    }

    public String getGmc2Url() {
        return topPriorityConfiguration.gmc2Url != null ? topPriorityConfiguration.gmc2Url : gmc2Url;
    }

    public boolean getUseLog() {
        return topPriorityConfiguration.useLog != null ? topPriorityConfiguration.useLog : useLog;
    }

    public boolean getUsePush() {
        return topPriorityConfiguration.usePush != null ? topPriorityConfiguration.usePush : usePush;
    }

    public boolean getUseFixedPlayerID() {
        return topPriorityConfiguration.useFixedPlayerID != null ? topPriorityConfiguration.useFixedPlayerID : useFixedPlayerID;
    }

    public String getMarket() {
        return topPriorityConfiguration.market != null ? topPriorityConfiguration.market : market;
    }

    public int getHttpTimeOutSec() {
        return topPriorityConfiguration.httpTimeOutSec != null ? topPriorityConfiguration.httpTimeOutSec : httpTimeOutSec;
    }

    public String getLocalizedLevel() {
        return topPriorityConfiguration.localizedLevel != null ? topPriorityConfiguration.localizedLevel : localizedLevel;
    }

    /**
     * Setters write only the override layer and never the XML fields, so checkConfiguration, print
     * and toString still see the XML values.
     */
    public void setGameCode(String gameCode) {
        topPriorityConfiguration.gameCode = gameCode;
    }

    public void setZone(String zone) {
        topPriorityConfiguration.zone = zone;
    }

    public void setGmc2Url(String gmc2Url) {
        topPriorityConfiguration.gmc2Url = gmc2Url;
    }

    /**
     * The boolean and int setters box their argument, so once one is called its override is
     * non-null and cannot be cleared back to the XML value through these setters.
     */
    public void setUseLog(boolean useLog) {
        topPriorityConfiguration.useLog = useLog;
    }

    public void setUsePush(boolean usePush) {
        topPriorityConfiguration.usePush = usePush;
    }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) {
        topPriorityConfiguration.useFixedPlayerID = useFixedPlayerID;
    }

    public void setMarket(String market) {
        topPriorityConfiguration.market = market;
    }

    public void setHttpTimeOutSec(int httpTimeOutSec) {
        topPriorityConfiguration.httpTimeOutSec = httpTimeOutSec;
    }

    public void setLocalizedLevel(String localizedLevel) {
        topPriorityConfiguration.localizedLevel = localizedLevel;
    }

    /**
     * Get locale language
     * @return locale language
     */
    public String getLanguage() {
        // Reads the language stored through ConfigurationDataManager for the application context,
        // not the current Locale.
        return ConfigurationDataManager.getLanguage(ActivityManager.getInstance().getApplicationContext());
    }

    /**
     * Set locale language
     * @param language Language
     */
    public void setLanguage(String language) {
        // The language is saved before it is applied, so it stays stored even when
        // changeApplicationLocale returns false.
        ConfigurationDataManager.setLanguage(ActivityManager.getInstance().getApplicationContext(), language);
        Log.d(TAG, "Save language : " + language);

        // ActivityManager is notified only when the locale was actually applied.
        if (changeApplicationLocale(language)) {
            ActivityManager.getInstance().onConfigurationChanged();
        }
    }

    /**
     * Set default language
     */
    public void setDefaultLanguage() {
        // Stores the current JVM default Locale string, such as "en_US", which is whatever
        // Locale.setDefault last set; changeApplicationLocale uses it as the fallback when no
        // language is given.
        ConfigurationDataManager.setDefaultLanguage(ActivityManager.getInstance().getApplicationContext(), Locale.getDefault().toString());
    }

    /**
     * Get default language
     * @return Default language
     */
    public String getDefaultLanguage() {
        return ConfigurationDataManager.getDefaultLanguage(ActivityManager.getInstance().getApplicationContext());
    }

    /**
     * Application re-set locale settings
     * @return If Locale changed return true otherwise return false
     */
    public boolean changeApplicationLocale() {
        return changeApplicationLocale(getLanguage());
    }

    /**
     * Application re-set locale settings
     * @param language Language
     * @return If Locale changed return true otherwise return false
     */
    public boolean changeApplicationLocale(String language) {
        boolean ret = false;

        Context context = ActivityManager.getInstance().getApplicationContext();

        // A null or empty language falls back to the stored default language; if that is also
        // empty, nothing changes and false is returned.
        if (TextUtils.isEmpty(language)) {
            language = ConfigurationDataManager.getDefaultLanguage(context);
        }
        if (TextUtils.isEmpty(language)) {
            Log.e(TAG, "language is null or empty");
            return ret;
        }

        // Accepts both "en-us" and "en_us", because hyphens become underscores before splitting.
        language = language.replace("-", "_");
        Log.v(TAG, "language  : " + language);
        String[] split = language.split("_");

        Locale locale = null;
        // One part gives a language-only Locale, and two parts uppercase the country, so "en_us"
        // becomes Locale("en", "US"). Three or more parts, such as "zh_hant_tw", leave locale
        // null.
        if (1 == split.length) {
            locale = new Locale(split[0]);
        } else if (2 == split.length) {
            locale = new Locale(split[0], split[1].toUpperCase(Locale.ENGLISH));
        } else {
            Log.v(TAG, "split.length : " + split.length);
            Log.e(TAG, "error occured");
        }

        // Input that could not be parsed falls back to the current default Locale.
        if (locale == null) {
            Log.d(TAG, "locale is null. set default.");
            locale = Locale.getDefault();
        }
        Log.v(TAG, "get Language : " + locale.getLanguage());
        Log.v(TAG, "get Country : " + locale.getCountry());

        // Compares the normalised string with the current default, ignoring case. With default
        // "en_US" and language "en_us", false is returned without touching resources. For an
        // unparsable string this comparison fails, so the current default is re-applied and true
        // is returned.
        if (Locale.getDefault().toString().equalsIgnoreCase(language)) {
            Log.v(TAG, "Equal locale return.");
            return ret;
        }

        // Sets the JVM-wide default first and then the resources configuration; this step needs
        // ActivityManager to hold a current activity.
        Locale.setDefault(locale);
        Activity activity = ActivityManager.getInstance().getActivity();
        // Changes the application context's Configuration object in place, then pushes it to the
        // activity's base-context resources using the activity's display metrics.
        Configuration config = ActivityManager.getInstance().getApplicationContext().getResources().getConfiguration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

        Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault().toString());

        ret = true;

        return ret;
    }

    /**
     * Logs a warning when the app targets API 21 or higher and has no drawable named "push_icon";
     * below 21 nothing is checked. An id of 0 from Utils.getDrawableId is treated as not found.
     */
    private void checkPushIcon() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.e(TAG, "context is null");
            return ;
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            int targetVersion = ai.targetSdkVersion;

            if (targetVersion >= 21) {
                int pushIconId = Utils.getDrawableId(context, "push_icon");

                if (0 == pushIconId) {
                    Log.w(TAG, "\"push_icon\" is not contations at res. please check your resources");
                } else {
                    Log.v(TAG, "\"push_icon\" founded");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs last in checkConfiguration. The overlay permission and the two push-message permissions
     * only log warnings. The five checks after checkPushIcon are required: each missing one adds a
     * uses-permission line to a manifest snippet and makes the result false.
     */
    private boolean checkPermission() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if ( null == context ){
            Log.e( TAG , "context is null" );
            return false;
        }

        if ( !Utils.checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW") ) {
            Log.w(TAG, "\"android.permission.SYSTEM_ALERT_WINDOW\" permission denied");
        }

        if ( !Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE") ) {
            Log.w(TAG, "com.google.android.c2dm.permission.RECEIVE\" permission denied");
        }

        if ( !Utils.checkPermission(context, context.getPackageName()+".permission.C2D_MESSAGE") ) {
            Log.w(TAG, context.getPackageName()+".permission.C2D_MESSAGE permission denied");
        }

        checkPushIcon();

        boolean result = true;

        StringBuffer permissionXml = new StringBuffer();

        permissionXml.append("Check AndroidManifest.xml\n<manifest>\n   <application>\n");

        if ( !Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE") ) {
            permissionXml.append("       <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
            result = false;
        }
        if ( !Utils.checkPermission(context, "android.permission.INTERNET") ) {
            permissionXml.append("       <uses-permission android:name=\"android.permission.INTERNET\" />\n");
            result = false;
        }
        if ( !Utils.checkPermission(context, "android.permission.VIBRATE") ) {
            permissionXml.append("       <uses-permission android:name=\"android.permission.VIBRATE\" />\n");
            result = false;
        }

        if ( !Utils.checkPermission(context, "android.permission.WAKE_LOCK") ) {
            permissionXml.append("       <uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
            result = false;
        }

        if ( !Utils.checkPermission(context, "android.permission.GET_TASKS") ) {
            permissionXml.append("       <uses-permission android:name=\"android.permission.GET_TASKS\" />\n");
            result = false;
        }

        // The snippet is closed and logged as one error only if something was missing; for
        // example, lacking INTERNET and WAKE_LOCK logs both lines under one header.
        if (!result) {
            permissionXml.append("   </application>\n</manifest>");
            Log.e(TAG, permissionXml.toString());
        }

        return result;
    }

    /**
     * Check configuration
     * @return If check success is true otherwise false
     */
    public boolean checkConfiguration() {
        // Checks the XML-layer fields directly, not the getters, so overrides from setters or
        // dynamic configuration do not affect the result. The first failing check returns false
        // and skips every later check, including permissions.
        boolean result = false;

        if (TextUtils.isEmpty(gameCode)) {
            StringBuffer sb = new StringBuffer();
            sb.append("gameCode is not setting.\n").append("<!-- set your issued gameCode -->\n");
            sb.append("<gameCode>").append("banana").append("</gameCode>");

            Log.e(TAG,  sb.toString());
            return result;
        }

        if (TextUtils.isEmpty(zone)) {
            StringBuffer sb = new StringBuffer();
            sb.append("zone is not setting.\n").append("<!-- dev, real -->\n");
            sb.append("<zone>").append("real").append("</zone>");

            Log.e( TAG,  sb.toString() );
            return result;
        }

        Log.v(TAG, "check zone");
        // Zone must be dev, beta, alpha or real, compared ignoring case, so "Real" passes and
        // "prod" fails.
        if ( !zone.equalsIgnoreCase("dev") && !zone.equalsIgnoreCase("beta")
                && !zone.equalsIgnoreCase("alpha") && !zone.equalsIgnoreCase("real")) {
            Log.e(TAG,  "zone is wrong : " + zone );
            return result;
        }

        // A missing market is not fatal: it is reset to the default market string with a warning,
        // and checking continues.
        if (TextUtils.isEmpty(market)) {
            StringBuffer sb = new StringBuffer();
            sb.append("nmconfiguration.xml is wrong.\n");
            sb.append("market is not setting.\n").append("<!-- googleplay, onestore, facebook, kakaomarket, marblestore -->\n");
            sb.append("<market>").append("googleplay").append("</market>");

            Log.w(TAG, sb.toString());
            market = "googleplay";
        }

        // Reaching this point means gameCode and zone are valid, so the result now depends only on
        // the required permissions.
        result = checkPermission();

        return result;
    }

    /**
     * Applies one key/value pair. zone and useLog go through the override setters; useTraceLog
     * sets the static flag on the SDK Log class directly; any other key is ignored with a warning.
     * Keys match ignoring case, and any value other than "true" in some case parses as false.
     */
    private void setDynamicConfiguration(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            android.util.Log.w(TAG, "key is null or empty");
            return ;
        }

        if (TextUtils.isEmpty(value)) {
            android.util.Log.w(TAG, "value is null or empty");
            return ;
        }

        if (key.equalsIgnoreCase("zone")) {
            setZone(value);
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
        } else if (key.equalsIgnoreCase("useLog")) {
            setUseLog(Boolean.parseBoolean(value));
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
        } else if (key.equalsIgnoreCase("useTraceLog")) {
            boolean useTraceLog = Boolean.parseBoolean(value);
            android.util.Log.d(TAG, "set " + key + " : " + value);
            Log.useTraceLog = useTraceLog;
        } else {
            android.util.Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
        }
    }

    /**
     * Parses a query-style string such as "zone=dev&useLog=true" by splitting on "&" and then on
     * "=". A pair without "=" passes a null value and is skipped with a warning; for "a=b=c" only
     * "b" is used as the value.
     */
    private void initDynamicConfigurationValue(String customConfigValue) {
        android.util.Log.v(TAG, "initDynamicConfigurationValue : " + customConfigValue);
        
        if (TextUtils.isEmpty(customConfigValue)) {
            return ;
        }
        
        String[] split = customConfigValue.split("&");
        for (String param : split) {
            String[] keyValue = param.split("=");
            setDynamicConfiguration(keyValue[0], keyValue.length > 1 ? keyValue[1] : null);
        }
    }

    /**
     * Check dynamic configuration
     */
    public void checkDynamicConfiguration() {
        // Without an application context from ActivityManager it logs a warning and applies
        // nothing.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            Log.w(TAG, "context is null");
            return ;
        }

        // Overrides applied here land in topPriorityConfiguration, so they win over the XML values
        // whether initWithXml runs before or after this.
        String customConfigValue = ConfigurationDataManager.getCustomConfiguration(context);
        initDynamicConfigurationValue(customConfigValue);
    }

    /**
     * Initialize with xml
     */
    public void initWithXml() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            android.util.Log.e(TAG, "context is null");
            return ;
        }
        int resourceId = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName());
        if (resourceId == 0) {
            Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
            return ;
        }
        
        loadXml(context.getResources().getXml(resourceId));
    }

    /**
     * Walks the parser events, remembering the name of the latest start tag and assigning the text
     * that follows it to the field of the same name, ignoring case. Unknown tags are ignored. Any
     * exception is logged and ends parsing, and fields already read keep their values.
     */
    private void loadXml(XmlPullParser parser) {
        try {
            String key = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    key = parser.getName();
                    break;

                case XmlPullParser.TEXT:
                    if (true == key.equalsIgnoreCase("gameCode")) {
                        gameCode = parser.getText();
                    } else if (true == key.equalsIgnoreCase("zone")) {
                        zone = parser.getText();
                    } else if (true == key.equalsIgnoreCase("market")) {
                        market = parser.getText();
                    } else if (true == key.equalsIgnoreCase("useLog")) {
                        useLog = Boolean.parseBoolean(parser.getText());
                    } else if (true == key.equalsIgnoreCase("httpTimeOutSec")) {
                        // Only a non-empty, all-digit value above zero is kept, such as "30". "-5"
                        // fails isDigitsOnly and "0" fails the positive check, and both leave the
                        // default of 15. A value too large for int makes parseInt throw, which
                        // ends parsing through the catch below.
                        String httpTimeOutSecStr = parser.getText();
                        if (!TextUtils.isEmpty(httpTimeOutSecStr) && TextUtils.isDigitsOnly(httpTimeOutSecStr)) {
                            int httpTimeOutSecInt = Integer.parseInt(httpTimeOutSecStr);
                            if (httpTimeOutSecInt > 0) {
                                httpTimeOutSec = httpTimeOutSecInt;
                            } else {
                                Log.e(TAG, "httpTimeOutSec <= 0");
                            }
                        } else {
                            Log.e(TAG, "httpTimeOutSec is null or empty or not digits");
                        }
                    } else if (true == key.equalsIgnoreCase("usePush")) {
                        usePush = Boolean.parseBoolean(parser.getText());
                    } else if (true == key.equalsIgnoreCase("useFixedPlayerID")) {
                        useFixedPlayerID = Boolean.parseBoolean(parser.getText());
                    } else if (true == key.equalsIgnoreCase("gmc2Url")) {
                        gmc2Url = parser.getText();
                    }
                    break;

                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "nmconfiguration.xml file parsing fail.");
            e.printStackTrace();
        }
    }
    
    /**
     * Constructor
     */
    ConfigurationImpl() {
    }
    
    /**
     * Configuration information out to log
     */
    public void print() {
        // Logs the XML-layer values of five fields, so overrides are not shown; the SDK version is
        // logged just before this block.
        StringBuffer sb = new StringBuffer();
        sb.append("<<< Configuration Start >>>\n")
        .append("    GameCode : ").append(gameCode).append("\n")
        .append("    Zone : ").append(zone).append("\n")
        .append("    Market : ").append(market).append("\n")
        .append("    UseLog : ").append(useLog).append("\n")
        .append("    UseFixedPlayerID : ").append(useFixedPlayerID).append("\n")
        .append("<<< Configuration End >>>\n");
        
        android.util.Log.i("ZalvovanS", "ZalvovanS SDK version " + com.zalvovan.Configuration.getSDKVersion());
        android.util.Log.i("ZalvovanS", sb.toString());
    }

    @Override
    public String toString() {
        // Also uses XML-layer values only, and adds the timeout, push flag and URL that print
        // leaves out.
        return "ConfigurationImpl{" +
                "GameCode=" + gameCode +
                ", Zone=" + zone +
                ", Market=" + market +
                ", UseLog=" + useLog +
                ", HttpTimeOutSec=" + httpTimeOutSec +
                ", UsePush=" + usePush +
                ", UseFixedPlayerID=" + useFixedPlayerID +
                ", GMC2Url=" + gmc2Url +
                '}';
    }

    /**
     * The instance is created by ConfigurationImplHolder on first use, and the package-private
     * constructor stops other packages from making more.
     */
    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }
}
