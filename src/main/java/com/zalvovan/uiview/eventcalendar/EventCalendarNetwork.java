/*
 * Builds requests to the event calendar server from the session singleton and the app
 * configuration, and runs them on HttpAsyncTask: two GETs whose query strings carry game, user,
 * market, time zone and language, and a POST that marks one event read with a JSON body. Each
 * callback tries to parse the body as a JSON object only as a check, prints the stack trace on
 * failure, and hands the caller's listener the untouched Result and raw response string in every
 * case. Nothing is stored between calls, so the three methods can be called in any order.
 */
package com.zalvovan.uiview.eventcalendar;

import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Util;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCalendarNetwork {
    private static final String TAG = EventCalendarNetwork.class.getName();

    /**
     * Event Calendar 요청
     * @param listener 응답 리스너
     */
    public static void requestEventCalendar(final HttpAsyncTask.HttpAsyncTaskListener listener) {
        // All values are read again on each call, so a request reflects the session's current
        // player, region and world; the base URL comes from the session's URL table under the key
        // eventCalendarUrl.
        final SessionImpl session = SessionImpl.getInstance();
        final String eventCalendarUrl = session.getUrl("eventCalendarUrl");
        final String ciToken = session.getPlayerID();
        final String region = session.getRegion();
        final String gameCode = Configuration.getGameCode();
        final String market = Configuration.getMarket();
        final String world = session.getWorld();
        final String timeZone = Util.getTimeZone();
        // Locale.toString joins language and country with an underscore, so a Korean device set to
        // Korea sends language=ko_KR.
        final String language = Locale.getDefault().toString();

        final StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append(eventCalendarUrl);
        // The five fixed parameters come first, so the first one follows the question mark and
        // every later one, including the two optional ones, can start with an ampersand.
        urlBuffer.append("/v1/events?");
        urlBuffer.append("gameCode=");
        urlBuffer.append(gameCode);
        urlBuffer.append("&appUserId=");
        urlBuffer.append(ciToken);
        urlBuffer.append("&marketCd=");
        urlBuffer.append(market);
        urlBuffer.append("&timeZone=");
        urlBuffer.append(timeZone);
        urlBuffer.append("&language=");
        urlBuffer.append(language);

        // regionId and worldId are added only when non-null and non-empty; for example, an empty
        // world leaves the URL ending at the language or regionId value.
        if (region != null && region.length() != 0) {
            urlBuffer.append("&regionId=");
            urlBuffer.append(region);
        }
        if (world != null && world.length() != 0) {
            urlBuffer.append("&worldId=");
            urlBuffer.append(world);
        }

        HttpAsyncTask task = new HttpAsyncTask(urlBuffer.toString(), "GET");

        task.execute(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // A null or empty body is forwarded at once, without a parse attempt.
                if (TextUtils.isEmpty(response) == true) {
                    if (listener != null) {
                        listener.onReceive(result, response);
                    }
                    return;
                }

                try {
                    // The parsed object is discarded: the parse only checks that the body is a
                    // JSON object, and the listener still gets the raw string, so callers parse it
                    // themselves.
                    new JSONObject(response);

                    if (listener != null) {
                        listener.onReceive(result, response);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object is still forwarded with the same Result, so
                    // the listener sees the same arguments it would see for valid JSON.
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onReceive(result, response);
                    }
                }
            }
        });
    }

    /**
     * 뱃지 등을 위한 처리되지 않은 이벤트 개수 확인 API
     * @param listener 응답 리스너
     */
    public static void requestBadgeCount(final HttpAsyncTask.HttpAsyncTaskListener listener) {
        // This sends the same query parameters as requestEventCalendar to /v1/events/badge. Unlike
        // there, a null or empty response skips only the parse and is then forwarded.
        final SessionImpl session = SessionImpl.getInstance();
        final String eventCalendarUrl = session.getUrl("eventCalendarUrl");
        final String ciToken = session.getPlayerID();
        final String region = session.getRegion();
        final String gameCode = Configuration.getGameCode();
        final String market = Configuration.getMarket();
        final String world = session.getWorld();
        final String timeZone = Util.getTimeZone();
        final String language = Locale.getDefault().toString();

        final StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append(eventCalendarUrl);
        urlBuffer.append("/v1/events/badge?");
        urlBuffer.append("gameCode=");
        urlBuffer.append(gameCode);
        urlBuffer.append("&appUserId=");
        urlBuffer.append(ciToken);
        urlBuffer.append("&marketCd=");
        urlBuffer.append(market);
        urlBuffer.append("&timeZone=");
        urlBuffer.append(timeZone);
        urlBuffer.append("&language=");
        urlBuffer.append(language);

        if (region != null && region.length() != 0) {
            urlBuffer.append("&regionId=");
            urlBuffer.append(region);
        }
        if (world != null && world.length() != 0) {
            urlBuffer.append("&worldId=");
            urlBuffer.append(world);
        }

        HttpAsyncTask task = new HttpAsyncTask(urlBuffer.toString(), "GET");

        task.execute(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                try {
                    if (TextUtils.isEmpty(response) == false) {
                        new JSONObject(response);
                    }

                    if (listener != null) {
                        listener.onReceive(result, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onReceive(result, response);
                    }
                }
            }
        });
    }

    /**
     * 읽음 처리 API
     * @param eventId 읽음 처리를 요청할 이벤트 ID
     * @param listener 응답 리스너
     */
    public static void requestReadEvent(int eventId, final HttpAsyncTask.HttpAsyncTaskListener listener) {
        // Only the base URL and the player ID are used here; unlike the GETs, no query string is
        // built and region, world and locale are not sent.
        final SessionImpl session = SessionImpl.getInstance();
        final String eventCalendarUrl = session.getUrl("eventCalendarUrl");
        final String ciToken = session.getPlayerID();

        final StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append(eventCalendarUrl);
        urlBuffer.append("/v1/events/read");

        // For eventId 42 the body is an object with appUserId set to the player ID and eventId set
        // to 42.
        JSONObject body = new JSONObject();
        try {
            body.put("appUserId", ciToken);
            body.put("eventId", eventId);
        } catch (JSONException e) {
            e.printStackTrace();

            // If building the body fails, no request is sent: the listener gets a new Result with
            // code 196613 and the exception message, and a null response.
            listener.onReceive(new Result(196613, e.getMessage()), null);
            return;
        }

        HttpAsyncTask task = new HttpAsyncTask(urlBuffer.toString(), "POST");

        // Headers must be added before execute so they go out with the request; both mark the
        // exchange as JSON.
        task.addHeader("Accept", "application/json");
        task.addHeader("Content-Type", "application/json");

        task.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                try {
                    if (TextUtils.isEmpty(response) == false) {
                        new JSONObject(response);
                    }

                    if (listener != null) {
                        listener.onReceive(result, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onReceive(result, response);
                    }
                }
            }
        });
    }
}
