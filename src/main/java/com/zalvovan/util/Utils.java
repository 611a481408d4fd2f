/*
 * Static helpers with no shared state of their own, each reading the Context, system services or
 * JVM defaults on every call. Lookups that can fail mostly turn the failure into a fallback value
 * (null, 0, false, "" or "NONE") rather than throwing. The JSON helpers convert both ways: toMap
 * and toList walk a JSONObject or JSONArray through fromJSON into plain maps and lists, and toJSON
 * builds the reverse. getAdvertisingId is the one helper that uses UtilsDataManager storage and
 * the one that starts a thread.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalvovan.Log;
import com.zalvovan.storage.UtilsDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Device, resource and JSON helpers shared by the SDK.
 */
public final class Utils {
    private static final String TAG = Utils.class.getName();

    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId);
    }

    private Utils() {
    }

    /**
     * Time zone ID, for example "Asia/Seoul".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Offset from UTC as the logs carry it, for example "+09:00".
     */
    public static String getTimeZoneOnLog() {
        // The offset at the current instant includes daylight saving; dividing by 60000 gives
        // minutes, e.g. 32400000 ms is 540 minutes.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The sign is taken before abs so hours and minutes print positive: -330 minutes becomes
        // "-05:30".
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 when this package has no resource of that type and name, and
        // callers treat 0 as not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static boolean checkPermission(Context context, String permission) {
        // Checks the grant for this app's own package only.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission, context.getPackageName());
    }

    public static String getMD5Digest(String text) {
        try {
            // The UTF-8 bytes of the text are hashed into 16 bytes and written as 32 lowercase hex
            // characters; any failure, including a null text, is printed and gives null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return CryptoUtil.bytes2Hex(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the advertising ID stored earlier, which may be null. With a callback it also fetches
     * the current ID off the main thread, stores it, and then hands it to the callback.
     */
    public static String getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        // The stored value is read first, so the return never waits for the fetch and can be older
        // than what the callback later receives.
        String advertisingId = UtilsDataManager.getAdvertisingId(context);
        if (null != callback && null != context) {
            // A new HandlerThread per call gives the handler a looper off the caller's thread.
            HandlerThread thread = new HandlerThread("AdvertisingId");
            thread.start();
            new AdvertisingIdHandler(thread.getLooper(), context, new AdvertisingIdHandler.AdvertisingIdCallback() {
                @Override
                public void onReceived(String advertisingID, boolean isLimitAdTrackingEnabled) {
                    // Both values are stored before the callback runs, so a later call returns
                    // this ID.
                    UtilsDataManager.setAdvertisingId(context, advertisingID);
                    UtilsDataManager.setIsLimitAdTrackingEnabled(context, isLimitAdTrackingEnabled);
                    callback.onReceived(advertisingID);
                }
            }).sendEmptyMessage(0);
            // quitSafely still delivers messages already due, so the message queued just above
            // runs before the looper stops.
            thread.quitSafely();
        }
        return advertisingId;
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing or disconnected network both count as NONE.
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        if (null == info || !info.isConnected()) {
            return "NONE";
        }
        // Every connected type other than Wi-Fi, e.g. Ethernet, is reported as MOBILE.
        return ConnectivityManager.TYPE_WIFI == info.getType() ? "WIFI" : "MOBILE";
    }

    public static String getNetworkOperater(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return null == manager ? null : manager.getNetworkOperatorName();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size in the current orientation, e.g. "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getAppVersion(Context context) {
        try {
            // null when the package lookup fails or the manifest sets no versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    public static int getIconResourceID(Context context) {
        // The manifest's icon resource ID, 0 when none is set.
        return context.getApplicationInfo().icon;
    }

    public static String getMobileNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the needed phone permission getLine1Number throws SecurityException, which
            // becomes null.
            return null == manager ? null : manager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // A manifest with no meta-data gives an empty Bundle, so the getters below see a missing
        // key instead of a null bundle.
        return null == info.metaData ? new Bundle() : info.metaData;
    }

    public static String getMetaDataString(Context context, String key) {
        try {
            Object value = getMetaData(context).get(key);
            // Any stored type becomes text, e.g. an integer meta-data value 5 becomes "5".
            return null == value ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getMetaDataInteger(Context context, String key) {
        try {
            // Bundle.getInt gives 0 for a missing key or a value of another type, the same as a
            // failed lookup.
            return getMetaData(context).getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean getMetaDataBoolean(Context context, String key) {
        try {
            // As with the integer getter, a missing key or another type gives false.
            return getMetaData(context).getBoolean(key);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean containsClass(String className) {
        try {
            // Class.forName also initializes the class, running its static initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAvailableIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // True when at least one activity can handle ACTION_VIEW for the URL.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isExistFile(Context context, String fileName) {
        // Looks only in the app's internal files directory.
        return new File(context.getFilesDir(), fileName).exists();
    }

    public static String getClipData(Activity activity) {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = null == manager ? null : manager.getPrimaryClip();
        // No clipboard service, an empty clip or a first item without text all give ""; only the
        // first item is read.
        if (null == clip || 0 == clip.getItemCount() || null == clip.getItemAt(0).getText()) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static float dpToPixel(int dp, Context context) {
        // e.g. 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static long getCurrentTimeMillis() {
        // Event reads both ends of an impression from here, so its start time and elapsed time
        // share one clock.
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" date, or 0 when it does not parse.
     */
    public static long getTime(String date) {
        try {
            // Only the locale is fixed, so the text is read in the device's default time zone;
            // parsing is lenient, so month 13 rolls into the next year.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            Log.w(TAG, "wrong date : " + date);
            return 0;
        }
    }

    public static void clearEveryZalvovanCookies(Context context) {
        for (String domain : new String[] {"zalvovan.net", ".zalvovan.net", "zalvovan.com", ".zalvovan.com", "zalvovan.com.cn", ".zalvovan.com.cn"}) {
            // Each host is listed with and without a leading dot, so cookies set for either form
            // are cleared.
            CookieHelper.clearCookiesForDomain(context, domain);
        }
    }

    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        if (null == object) {
            // A null object gives an empty, mutable map rather than null.
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt gives JSONObject.NULL for a JSON null, which fromJSON turns into a Java null
            // value.
            map.put(key, fromJSON(object.opt(key)));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> toList(JSONArray array) {
        List<T> list = new ArrayList<>();
        if (null == array) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // The cast is unchecked: elements are maps, lists or JSON primitives whatever T the
            // caller names, so a wrong T fails only where an element is used.
            list.add((T) fromJSON(array.opt(i)));
        }
        return list;
    }

    /**
     * Recurses through toMap and toList, so nesting of any depth becomes HashMaps and ArrayLists;
     * numbers, strings and booleans pass through as stored.
     */
    private static Object fromJSON(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (JSONObject.NULL.equals(value)) {
            return null;
        }
        return value;
    }

    /**
     * Maps become JSONObjects and lists JSONArrays, all the way down; other values stay as they are.
     */
    public static Object toJSON(Object value) {
        try {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys become text with String.valueOf, so an Integer key 1 becomes "1" and a
                    // null key becomes "null".
                    object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
                }
                return object;
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    // Each element is converted first, so a null element goes in as
                    // JSONObject.NULL.
                    array.put(toJSON(item));
                }
                return array;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSONObject.put throws for a NaN or infinite number, and then the map holding it
            // becomes JSONObject.NULL instead of a partly filled object.
            return JSONObject.NULL;
        }
        // A null becomes JSONObject.NULL so it can be put into JSON; anything else, e.g. a Set, is
        // returned unconverted.
        return null == value ? JSONObject.NULL : value;
    }
}
