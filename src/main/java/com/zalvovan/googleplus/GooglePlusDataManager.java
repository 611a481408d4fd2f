/*
 * Stores one version string in a private SharedPreferences file, opened lazily and shared through
 * a static handle. setVersion writes or clears it, and getVersion reads it back, falling back to
 * "1.0.0" when nothing is stored. Both return early on a null context.
 */
package com.zalvovan.googleplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GooglePlusDataManager
{
    public final static String SETTING_FILENAME = "ZalvovanS.Google";
    
    public static final String KEY_VERSION = "ZalvovanS.GoogleVersion";
    
    private static SharedPreferences preferences = null;
    
    public static void createPreference(Context context)
    {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }
    
    public static void setVersion(Context context, String version)
    {
        if (context == null)
            return;
        
        createPreference(context);
        
        SharedPreferences.Editor editor = preferences.edit();
        
        // A null or empty version removes the key, so the next getVersion returns the "1.0.0"
        // default.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        
        editor.commit();
    }
    
    public static String getVersion(Context context)
    {
        if (context == null)
            return null;
        
        createPreference(context);
        
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
