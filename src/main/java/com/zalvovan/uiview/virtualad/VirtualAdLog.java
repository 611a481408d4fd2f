/*
 * Turns virtual ad events into maps and sends each one through LogImpl.sendPlatformLog.
 * Impression, click, explicit close and implicit close use type 801 with subtypes 1 to 4. Each
 * event reads the campaign, popup, pattern, tracking and person fields from the same
 * VirtualAdLogData getters. The kit version event uses type 6 with fields from its caller.
 */
package com.zalvovan.uiview.virtualad;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class VirtualAdLog {
    /**
     * Subtypes under this type: 1 impression, 2 click, 3 explicit close, 4 implicit close.
     */
    public static final int VIRTUAL_AD = 801;
    public static final int SDK_VERSION = 6;

    public static void impressVirtualAD(VirtualAdLogData logData) {
        Map<String, Object> impression = new HashMap<String, Object>();
        impression.put("gameCode", Configuration.getGameCode());
        impression.put("campaignId", logData.getCampaignId());
        impression.put("popupId", logData.getPopupId());
        impression.put("patternCode", logData.getPatternCode());
        impression.put("trackingId", logData.getTrackingId());
        impression.put("personId", logData.getPersonId());
        // Only the impression carries step and timeOnPrevStep. The other three events take
        // timeOnCurrStep from the caller instead.
        impression.put("step", logData.getStep());
        impression.put("timeOnPrevStep", logData.getTimeOnPrevStep());

        LogImpl.getInstance().sendPlatformLog(VIRTUAL_AD, 1, impression);
    }

    public static void clickVirtualAD(VirtualAdLogData logData, long timeOnCurrStep) {
        Map<String, Object> click = new HashMap<String, Object>();
        click.put("gameCode", Configuration.getGameCode());
        click.put("campaignId", logData.getCampaignId());
        click.put("popupId", logData.getPopupId());
        click.put("patternCode", logData.getPatternCode());
        click.put("trackingId", logData.getTrackingId());
        click.put("personId", logData.getPersonId());
        // timeOnCurrStep is stored exactly as passed in. This method does no timing of its own.
        click.put("timeOnCurrStep", timeOnCurrStep);

        LogImpl.getInstance().sendPlatformLog(VIRTUAL_AD, 2, click);
    }

    public static void explicitCloseVirtualAD(VirtualAdLogData logData, long timeOnCurrStep) {
        Map<String, Object> explicitClose = new HashMap<String, Object>();
        explicitClose.put("gameCode", Configuration.getGameCode());
        explicitClose.put("campaignId", logData.getCampaignId());
        explicitClose.put("popupId", logData.getPopupId());
        explicitClose.put("patternCode", logData.getPatternCode());
        explicitClose.put("trackingId", logData.getTrackingId());
        explicitClose.put("personId", logData.getPersonId());
        explicitClose.put("timeOnCurrStep", timeOnCurrStep);

        LogImpl.getInstance().sendPlatformLog(VIRTUAL_AD, 3, explicitClose);
    }

    public static void implicitCloseVirtualAD(VirtualAdLogData logData, long timeOnCurrStep, String cause) {
        Map<String, Object> implicitClose = new HashMap<String, Object>();
        implicitClose.put("gameCode", Configuration.getGameCode());
        implicitClose.put("campaignId", logData.getCampaignId());
        implicitClose.put("popupId", logData.getPopupId());
        implicitClose.put("patternCode", logData.getPatternCode());
        implicitClose.put("trackingId", logData.getTrackingId());
        implicitClose.put("personId", logData.getPersonId());
        implicitClose.put("timeOnCurrStep", timeOnCurrStep);
        // cause is caller text, sent as given. Apart from it and subtype 4, this payload matches
        // the explicit close.
        implicitClose.put("cause", cause);

        LogImpl.getInstance().sendPlatformLog(VIRTUAL_AD, 4, implicitClose);
    }

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> kitVersionLog = new HashMap<String, Object>();
        kitVersionLog.put("kitName", kitName);
        kitVersionLog.put("version", version);
        kitVersionLog.put("gameCode", gameCode);

        // Same type and fields as PromotionLog.sendNewVersion.
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, kitVersionLog);
    }
}
