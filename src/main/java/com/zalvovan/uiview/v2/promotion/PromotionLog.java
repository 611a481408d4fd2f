/*
 * Builds event maps for promotion popups, attribution impressions and kit versions, and sends each
 * one through LogImpl.sendPlatformLog with a type code and a subtype. showPopupView and
 * closePopupView must be called in that order, because the close event reports the time elapsed
 * since the last showPopupView. Each payload carries the game code from Configuration, except the
 * kit version event, which takes the game code from its caller.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PromotionLog {
    public static final int PROMOTION = 102;
    public static final int SDK_VERSION = 6;
    public static final int ATTRIBUTION = 104;

    /**
     * One shared timestamp for all popups. A second showPopupView before a close resets it, so
     * only the latest popup is timed.
     */
    private static long popupTime = 0L;

    public static void showPopupView() {
        popupTime = System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static void closePopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId) {
        // For example, a show at 1000 ms and a close at 4500 ms give 3500. If showPopupView never
        // ran, popupTime is still 0 and the value equals the current epoch time in ms.
        long remainTime = System.currentTimeMillis() - popupTime;
        Map<String, Object> close = new HashMap<>();
        close.put("GameCode", Configuration.getGameCode());
        close.put("RemainTime", remainTime);      // 팝업이 열리고 닫힌 시간(ms)
        close.put("Location", location);
        close.put("PopupKey", popupKey);
        close.put("CrossSegmentId", crossSegmentId);
        close.put("HistoryId", historyId);
        close.put("SegmentId", segmentId);

        // Subtype 15 under type 102 marks a popup close. clickPopupView uses 16 with the same
        // fields, minus RemainTime.
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 15, close);
    }

    public static void clickPopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId) {
        Map<String, Object> click = new HashMap<>();
        click.put("GameCode", Configuration.getGameCode());
        click.put("Location", location);
        click.put("PopupKey", popupKey);
        click.put("CrossSegmentId", crossSegmentId);
        click.put("HistoryId", historyId);
        click.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 16, click);
    }

    /**
     * synchronized covers only the call that starts the advertising id lookup. The payload is
     * built and sent later, inside the callback.
     */
    public synchronized static void impression(final Context context, final int adKey,
                                               final String targetGameCode, final String userId) {
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                // Building the map inside onReceived delays the impression until the advertising
                // id lookup reports back.
                final Map<String, Object> impression = makeAttributionLog(context, adKey, targetGameCode, userId);

                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 1, impression);
            }
        });
    }

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> kitVersionLog = new HashMap<>();
        kitVersionLog.put("kitName", kitName);
        kitVersionLog.put("version", version);
        kitVersionLog.put("gameCode", gameCode);

        // Type 6 is the same SDK version type that VirtualAdLog.sendNewVersion uses.
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, kitVersionLog);
    }

    static Map<String, Object> makeAttributionLog(final Context context, final int adKey,
                                                  final String targetGameCode, final String userId) {
        final Map<String, Object> impression = new HashMap<>();
        impression.put("GameCode", Configuration.getGameCode());

        // An adKey of 0 leaves ADKey out of the map, rather than sending 0.
        if(adKey != 0){
            impression.put("ADKey", adKey);
        }

        impression.put("TargetGameCode", targetGameCode);
        impression.put("UserID", userId);
        impression.put("DeviceKey", Utils.getAndroidID(context));
        impression.put("PlatformADID", Utils.getAdvertisingId(context,null));

        return impression;
    }
}
