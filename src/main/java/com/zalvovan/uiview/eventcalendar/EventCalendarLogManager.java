/*
 * Sends event calendar analytics through LogImpl platform logs, each a map of named fields tagged
 * with two numeric codes. A single shared instance from getInstance keeps a transaction id:
 * sendEventCalendarImpressLog creates it, and the detail-close, link and reward logs reuse it, so
 * the impression log must come first for them to carry an id. Impression times arrive as UTC ISO
 * strings and are converted to the logging format before sending.
 */
package com.zalvovan.uiview.eventcalendar;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.eventcalendar.event.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class EventCalendarLogManager {

    public static final int SDK_VERSION = 6;    // EventCalendar sdk version
    /**
     * Null until sendEventCalendarImpressLog runs; each call replaces it, tying later logs to the
     * latest impression.
     */
    String tid;

    public static EventCalendarLogManager getInstance() {
        return EventCalendarLogManagerHolder.instance;
    }

    // UTC '2013-07-05T04:10:00.000Z' -> 'yyyy-MM-dd HH:mm:ss:SSS' in the default time zone
    private String convertToZalvovanDateTime(String isoDateTime, String srcDateTimeFormat) {
        // The parser runs in UTC and the output formatter in the default zone, so 04:10:00.000 UTC
        // becomes 13:10:00:000 when the default zone is UTC+9; on a ParseException the input
        // string is returned as given.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(srcDateTimeFormat);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        try {
            d = simpleDateFormat.parse(isoDateTime);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            isoDateTime = simpleDateFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isoDateTime;
    }

    /**
     * Matches ISO times with milliseconds and a literal Z, the form convertToZalvovanDateTime
     * expects.
     */
    private static String COLUMBUS_DATE_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public void sendEventCalendarImpressLog() {
        // The UUID's 36-character text without its four dashes leaves 32 uppercase hex characters;
        // Locale.ENGLISH keeps the casing independent of the device locale.
        tid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        String gameCode = Configuration.getGameCode();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("GameCode", gameCode);
        body.put("TransactionId", tid);
        LogImpl.getInstance().sendPlatformLog(5, 1, body);
    }

    public void sendEventDetailCloseLog(Event event, boolean clicked, String impressTime, long impressedMilliseconds) {
        String gameCode = Configuration.getGameCode();
        String localeCd = event.getLocale();
        String impressDateTime = convertToZalvovanDateTime(impressTime, COLUMBUS_DATE_FORMAT_MILLIS); // yyyy-MM-dd HH:mm:ss:SSS
        String eventId = event.getEventId();
        // Locale.ENGLISH keeps the value the same on every device, e.g. QUEST becomes quest.
        String eventType = event.getType().name().toLowerCase(Locale.ENGLISH);

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("GameCode", gameCode);
        body.put("TransactionId", tid);
        body.put("LocaleCd", localeCd);
        body.put("ImpressTime", impressDateTime);
        body.put("ImpressedMilliseconds", impressedMilliseconds);
        body.put("EventId", eventId);
        body.put("EventType", eventType);
        // The click flag is sent as the string y or n.
        body.put("Clicked", clicked ? "y" : "n");

        LogImpl.getInstance().sendPlatformLog(5, 2, body);
    }

    public void sendEventClickLinkLog(Event event) {
        String gameCode = Configuration.getGameCode();
        String localeCd = event.getLocale();
        String eventId = event.getEventId();
        String linkUrl = event.getButtonTargetLink();

        // No link log is sent when the event has no target link.
        if (linkUrl == null || linkUrl.length() == 0)
            return;

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("GameCode", gameCode);
        body.put("TransactionId", tid);
        body.put("LocaleCd", localeCd);
        body.put("EventId", eventId);
        body.put("LinkUrl", linkUrl);
        LogImpl.getInstance().sendPlatformLog(5, 3, body);
    }

    public void sendEventClickRewardLog(Event event, List<String> rewardCodes) {
        String gameCode = Configuration.getGameCode();
        String localeCd = event.getLocale();
        String eventId = event.getEventId();

        // Joins codes with commas and no spaces, so codes a and b become a,b; an empty list sends
        // no codes.
        StringBuilder rewardCodeList = new StringBuilder();
        for (String reward : rewardCodes) {
            if (rewardCodeList.length() != 0) {
                rewardCodeList.append(",");
            }
            rewardCodeList.append(reward);
        }

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("GameCode", gameCode);
        body.put("TransactionId", tid);
        body.put("LocaleCd", localeCd);
        body.put("EventId", eventId);
        body.put("RewardCodeList", rewardCodeList.toString());
        LogImpl.getInstance().sendPlatformLog(5, 4, body);
    }

    /**
     * Static, so it needs no impression log first and sends no transaction id; its field names are
     * lower camel case, unlike the other logs.
     */
    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("kitName", kitName);
        body.put("version", version);
        body.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(6, 1, body);
    }

}
