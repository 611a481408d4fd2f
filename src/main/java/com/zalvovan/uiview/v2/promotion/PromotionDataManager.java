/*
 * Keeps promotion state in one private preference file named "Promotion" and keeps HTML pages as
 * files in the app's files directory. Notice URLs map to date strings, and a version string and
 * per-version skip counters sit in the same file. Every preference method first calls
 * createPreference, which opens the shared static handle once. Each saveTransaction first prunes
 * stored dates that are not today's, then writes its own entry. The HTML helpers work only with
 * files and never touch the preferences.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PromotionDataManager {
    public static final String SETTING_FILENAME = "Promotion";
    /**
     * Opened by createPreference from the first context that reaches it, then reused by every
     * method. Contexts passed in later calls are ignored.
     */
    private static SharedPreferences preferences;

    public static final String KEY_VERSION = "ZalvovanS.PromotionVersion";

    /**
     * Used only as a prefix: the real key is this prefix, an underscore and the version. For
     * example, version "2.1" gives "ZalvovanS.PromotionSkipCount_2.1".
     */
    public static final String KEY_SKIP_COUNT = "ZalvovanS.PromotionSkipCount";

    private static void createPreference(Context context) {
        if (preferences == null) preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferce에 저장
     */
    public static void saveTransaction(Context context, JSONObject data) {
        if (context == null) return;

        // An empty JSON object returns before anything runs, so no pruning happens on that call
        // either.
        if (data.length() <= 0) return; // data가 비어있으면 return

        createPreference(context);

        // Pruning runs before the new entry is written. The entry saved below survives even when
        // its date is not today, until the next save prunes it.
        removeNotUse(); // 저장된 데이터에서 현재 날짜가 아닌 데이터를 제거

        String endDate = data.optString("date"); // 년월일
        String noticeUrl = data.optString("noticeUrl"); // Transaction Id

        SharedPreferences.Editor editor = preferences.edit();
        // The notice URL is the key and the date string is the value, so saving the same notice
        // URL again overwrites the earlier date.
        editor.putString(noticeUrl, endDate);
        editor.commit();
    }

    /**
     * SharedPreference에서 데이터 가져옴
     */
    public static String loadTransactions(Context context, String noticeUrl) {

        String endDate = "";

        // An empty or null URL returns "" at once, the same value returned for a URL that was
        // never saved.
        if (true == TextUtils.isEmpty(noticeUrl)) return endDate;

        // SharedPreference에서 noticeUrl(Key값)에 해당하는 value(날짜)를 반환
        createPreference(context);

        endDate = preferences.getString(noticeUrl, "");

        return endDate;
    }

    /**
     * SharedPreference에서 불필요한 데이터 삭제
     */
    private static void removeNotUse() {
        // SharedPreference의 모든 데이터를 map에 저장
        Map<String,?> keys = preferences.getAll();

        // map의 key값을 iterator에 저장
        Iterator<String> iterator = keys.keySet().iterator();

        // 현재 날짜
        String curDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        // 현재 날짜와 다른 value를 가지고 있는 key를 삭제
        while (true == iterator.hasNext()) {
            String key = iterator.next();
            // Every String entry whose value is not today's eight-digit year-month-day is removed,
            // except KEY_VERSION. Skip counts are longs, so they stay.
            Object value = keys.get(key);

            // 문자열 value가 없는 key는 건너뜀
            if (value == null || !(value instanceof String) || KEY_VERSION.equals(key)) continue;

            // value가 현재 날짜인 key는 건너뜀
            if (true == ((String)value).equals(curDate)) continue;

            // value가 현재 날짜와 같지 않은 key는 삭제
            System.out.println("Delete not use data");
            // Each stale key gets its own editor and a synchronous commit, so one disk write
            // happens per removed entry.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /** htmlUrl 파일명으로 저장 */
    public static void insertHtmlToDB(Context ctx ,String htmlUrl ,String html) {
        try {
            // The htmlUrl text is used directly as the file name, so getFileData must be given the
            // same string to read the page back. Opening the stream replaces any existing file of
            // that name.
            File file = new File(ctx.getFilesDir(),htmlUrl);
            FileOutputStream fileOutput = new FileOutputStream(file);
            // getBytes here and new String in getFileData both use the platform default charset,
            // so a write followed by a read returns the same text.
            fileOutput.write(html.getBytes());
            fileOutput.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** htmlUrl 파일명으로부터 읽기 */
    public static String getFileData(Context ctx, String htmlUrl) {
        String data = null;
        File file = new File(ctx.getFilesDir(),htmlUrl);

        // Returns null when no file exists under that name, or when opening or reading throws.
        if(file != null && true == file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] fileData = new byte[(int) file.length()];
                fis.read(fileData);
                fis.close();

                data = new String(fileData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public static void setVersion(Context context, String version) {
        if (context == null) return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // Clearing the key makes getVersion fall back to "1.0.0".
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) return null;

        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0" );

    }

    public static void setSkipCount(final Context context, String version, long count) {
        if (context == null) return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(version)) {
            // With an empty version the key is the prefix plus a bare underscore and whatever text
            // version converts to, and that entry is removed.
            editor.remove(KEY_SKIP_COUNT + "_" + version);
        } else {
            editor.putLong(KEY_SKIP_COUNT + "_" + version, count);
        }

        editor.commit();
    }

    public static long getSkipCount(final Context context, String version) {
        if (context == null) return 0;

        createPreference(context);
        // Returns 0 for a version that was never set or has been removed.
        return preferences.getLong(KEY_SKIP_COUNT + "_" + version, 0);
    }
}
