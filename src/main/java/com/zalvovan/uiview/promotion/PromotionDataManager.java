/*
 * Keeps a per-URL record of promotion dates in a private SharedPreferences file named by
 * SETTING_FILENAME, and stores and reads raw HTML as files in the app's internal files directory.
 * Every save first prunes entries whose stored value is not today's date in yyyyMMdd form, then
 * writes the new noticeUrl-to-date pair, so an entry survives only while its value equals the
 * current day. Lookups return an empty string when the URL is empty or unknown. The preference
 * handle is cached statically on first use and reused by the preference methods.
 */
package com.zalvovan.uiview.promotion;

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
import java.util.Set;

import org.json.JSONObject;

/**
 * 프로모션데이터를 저장한다.
 */
public class PromotionDataManager {

    public static final String SETTING_FILENAME = "Promotion";
    /**
     * removeNotUse reads this without a null check, so it runs only after saveTransaction has
     * called createPreference.
     */
    private static SharedPreferences preference;

    /*
     * pref 생성
     */
    private static void createPreference(Context context) {
        if (null == preference)
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /*
     * 프로모션데이터를 저장한다.
     */
    public static void saveTransaction(Context context, JSONObject object) {
        if (null == context)
            return;
        // An empty JSON object stores nothing and also skips pruning.
        if (0 >= object.length())
            return;
        createPreference(context);

        //하루지난데이터 삭제
        removeNotUse();

        // Missing keys become empty strings via optString, so an object without noticeUrl stores
        // under the empty key, and a date other than today's is removed on the next save.
        String date = object.optString("date");
        String noticeUrl = object.optString("noticeUrl");
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(noticeUrl, date);
        editor.commit();
    }

    /*
     * 프로모션데이터를 얻는다.
     */
    public static String loadTransactions(Context context, String noticeurl) {
        if (true == TextUtils.isEmpty(noticeurl))
            return "";

        createPreference(context);
        return preference.getString(noticeurl, "");
    }

    /*
     * 하루 지난 데이터 모두 삭제
     */
    private static void removeNotUse() {
        Map<String, ?> prefs = preference.getAll();
        Set<String> key = prefs.keySet();
        Iterator<String> iter = key.iterator();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String nowtime = formatter.format(new Date());
        while (true == iter.hasNext()) {
            String noticeurl = iter.next();
            // Compares each stored value to today's formatted date; each mismatch is removed with
            // its own commit.
            if (false == preference.getString(noticeurl, "").equals(nowtime)) {
                System.out.println("Delete not use data");
                SharedPreferences.Editor editor = preference.edit();
                editor.remove(noticeurl);
                editor.commit();
            }
        }
    }

    /*
     * Html 데이터를 파일로 변환.
     */
    public static void insertHtmlToDB(Context context, String name, String html) {
        try {
            File file = new File(context.getFilesDir(), name);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Bytes use the platform default charset, matching the new String(buf) decoding in
                // getFileData; an existing file of the same name is overwritten.
                fos.write(html.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 파일 데이터를 String textfile형태로 읽음.
     */
    public static String getFileData(Context context, String name) {
        // Stays null when the file is absent or reading throws, so callers must handle null as
        // well as text.
        String readhtml = null;
        File file = new File(context.getFilesDir(), name);
        if (null != file) {
            if (true == file.exists()) {
                try {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        byte[] buf = new byte[(int) file.length()];
                        fis.read(buf);
                        readhtml = new String(buf);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return readhtml;
    }
}
