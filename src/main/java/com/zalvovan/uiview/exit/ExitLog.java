/*
 * Builds the log entries for the exit dialog. Each entry carries the game code and an ExitKey
 * under category PROMOTION, with type 17 for showing the view and type 18 for clicks and for game
 * exit.
 */
package com.zalvovan.uiview.exit;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ExitLog {
    public static final int PROMOTION = 102;

    public static final String TAG = "ZalvovanLog";

    public static void showExitView(int seq) {
        int category = PROMOTION;
        int type = 17;

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("GameCode", Configuration.getGameCode());
        data.put("ExitKey", seq);

        LogImpl.getInstance().sendPlatformLog(category, type, data);
    }

    public static void exitGame(int seq) {
        int category = PROMOTION;
        int type = 18;

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("GameCode", Configuration.getGameCode());
        data.put("ExitKey", seq);

        // Exit entries are stored through savePlatformLog, which needs the application context; if
        // none is available, the entry is dropped after an error log.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            LogImpl.getInstance().savePlatformLog(context, category, type, data);
        }
    }

    /**
     * Same payload and type as exitGame, but sent at once with sendPlatformLog and without needing
     * a context.
     */
    public static void clickExitView(int seq) {
        int category = PROMOTION;
        int type = 18;

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("GameCode", Configuration.getGameCode());
        data.put("ExitKey", seq);

        LogImpl.getInstance().sendPlatformLog(category, type, data);
    }
}
