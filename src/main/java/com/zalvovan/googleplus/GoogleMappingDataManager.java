/*
 * Keeps boolean flags per device in one private SharedPreferences file: whether a player has been
 * mapped for a game, and whether the auto sign-in check has been done for the current session
 * player. Every method opens the file lazily through createPreference and shares that static
 * handle. A null context makes saves do nothing and loads return false.
 */
package com.zalvovan.googleplus;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Session;

public class GoogleMappingDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.GoogleMapping";
    /**
     * Opened once, from the first non-null context, and then reused by every caller.
     */
    private static SharedPreferences preference;

    private static void createPreference(Context context) {
        if (preference == null) {
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void saveMapping(Context context,
                                   String playerId, String gameCode) {
        if (context == null) {
            return;
        }
        createPreference(context);
        // Example: playerId "P1" and gameCode "G1" give the key "P1_G1_mapped".
        String key = getMappingKey(playerId, gameCode);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, true);
        // commit writes synchronously, so a loadMapping that follows sees true.
        editor.commit();
    }

    public static boolean loadMapping(Context context,
                                      String playerId, String gameCode) {
        if (context == null) {
            return false;
        }
        createPreference(context);
        String key = getMappingKey(playerId, gameCode);
        return preference.getBoolean(key, false);
    }

    public static void saveAutoSignCheck(Context context) {
        if (context == null) {
            return;
        }
        createPreference(context);
        // Keyed by the player ID the session holds at call time, so the flag follows whichever
        // player is signed in.
        String key = "checkAutoSignIn_" + Session.getInstance().getPlayerID();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    public static boolean loadAutoSignCheck(Context context) {
        if (context == null) {
            return false;
        }
        createPreference(context);
        String key = "checkAutoSignIn_" + Session.getInstance().getPlayerID();
        return preference.getBoolean(key, false);
    }

    private static String getMappingKey(String playerId, String gameCode) {
        return playerId + "_" + gameCode + "_mapped";
    }

}
