package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform logs of the game review. The kit version goes under category 6 like every kit's; the
 * review events go under category GAME_REVIEW, whose number and subtypes are this project's own
 * (nothing in the program names them): 1 shown, 2 button clicked (1 market, 2 opinion, 3 later),
 * 3 opinion sent, 4 rewarded, 5 reward failed.
 */
public class GameReviewLog {
    public static final int GAME_REVIEW = 105;
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> kitVersionLog = new HashMap<String, Object>();
        kitVersionLog.put("kitName", kitName);
        kitVersionLog.put("version", version);
        kitVersionLog.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, kitVersionLog);
    }

    public static void showReviewView() {
        send(1, null, null);
    }

    public static void clickReviewButton(int button) {
        send(2, "ButtonType", button);
    }

    public static void showGoodReviewViewSuccess() {
        send(3, null, null);
    }

    public static void rewardSuccess(String rewardCode) {
        send(4, "RewardCode", rewardCode);
    }

    public static void rewardFail() {
        send(5, null, null);
    }

    private static void send(int type, String key, Object value) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());
        if (key != null) {
            data.put(key, value);
        }

        LogImpl.getInstance().sendPlatformLog(GAME_REVIEW, type, data);
    }
}
