/*
 * Fetches the event calendar from the server, turns each JSON event into a typed Event through
 * createEvent and parseEvent, sorts the result by display order with EventComparator, keeps it in
 * eventCalendarList and hands it to the caller's callback. The quest and winners cache states are
 * reset to NONE when a fetch starts and set to SUCCESS after a parse that found no event of that
 * type. Static helpers fetch the new-event badge count and report an event as read, passing the
 * outcome to a callback or only to the log. A mock builder answers the same callback type with a
 * fixed three-event list.
 */
package com.zalvovan.uiview.eventcalendar;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.EventCalendar;
import com.zalvovan.uiview.eventcalendar.data.Quest;
import com.zalvovan.uiview.eventcalendar.data.QuestTask;
import com.zalvovan.uiview.eventcalendar.data.Reward;
import com.zalvovan.uiview.eventcalendar.event.Event;
import com.zalvovan.uiview.eventcalendar.event.NoticeEvent;
import com.zalvovan.uiview.eventcalendar.event.QuestEvent;
import com.zalvovan.uiview.eventcalendar.event.WinnersEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCalendarController {

    /**
     * getName() yields the fully qualified class name, package included, so log lines carry the
     * whole path.
     */
    static final String TAG = EventCalendarController.class.getName();

    /**
     * Holds the last successfully parsed and sorted list; it is cleared and refilled only after a
     * full parse succeeds, so it keeps its previous contents on every failure path.
     */
    List<Event> eventCalendarList = new ArrayList<>();
    String lastImpressDateTime = "";

    /**
     * SUCCESS here means the last parsed calendar held no winners event; a new fetch puts it back
     * to NONE.
     */
    CacheState winnersCacheState = CacheState.NONE;
    CacheState questCacheState = CacheState.NONE;

    Event waitEvent = null;
    Event.EventDetailCallback waitCallback = null;

    /**
     * Posts to the main looper so the state reset and the request start on the UI thread whichever
     * thread calls this; the callback is answered later from the network listener, not before this
     * returns.
     */
    public void requestEventCalendar(final EventCalendar.EventCalendarCallback callback) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Both states are cleared before the fetch so a value from an earlier calendar
                // cannot carry over; the parse below sets them again.
                winnersCacheState = CacheState.NONE;
                questCacheState = CacheState.NONE;

                requestEventCalendarFromServer(callback);
            }
        });
    }

    public void requestReward(Event event, List<String> rewardCodeList, final Event.OnRewardCallback callback) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if(event.getType() == Event.EventType.QUEST) {

                }
                else if(event.getType() == Event.EventType.WINNERS) {

                }
            }
        });
    }

    /**
     * Asks the server for the number of new events; on every failure path the count is -1 and the
     * Result says why.
     */
    public static void requestBageCount(final EventCalendar.BadgeCountCallback callback) {

        EventCalendarNetwork.requestBadgeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String replyStr) {

                if (result.isSuccess()) {

                    try {
                        JSONObject root = new JSONObject(replyStr);
                        // A reply without errorCode is not trusted: the transport's success result
                        // is passed on but with count -1.
                        if(root.has("errorCode") == false) {
                            callback.onResponse(result, -1);
                            return;
                        }

                        int errorCode = root.getInt("errorCode");

                        // For a nonzero code the server's errorMessage is required; if it is
                        // missing, getString throws and the caller gets the JSON error result
                        // instead.
                        if(errorCode != 0) {
                            String errorMessage = root.getString("errorMessage");

                            Result err = new Result(65538, errorMessage);
                            callback.onResponse(err, -1);

                            return;
                        }

                        // newEventCount is required too; a missing field throws into the catch
                        // below rather than reporting a count.
                        int count = root.getInt("newEventCount");
                        callback.onResponse(result, count);

                    } catch (JSONException e) {
                        // Any malformed reply or missing required field ends here, and the caller
                        // still gets one response with count -1.
                        e.printStackTrace();

                        Result err = new Result(196613,
                                "json exception occurred");

                        callback.onResponse(err, -1);

                    }
                }
                else {
                    // Transport-level failure: the original result is forwarded unchanged.
                    callback.onResponse(result, -1);
                }

            }
        });

    }

    /**
     * Tells the server the event was read; nobody is notified of the outcome, which only goes to
     * the verbose log.
     */
    public static void requestReadEvent(int eventId) {

        EventCalendarNetwork.requestReadEvent(eventId, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String replyStr) {

                if(result.isSuccess()) {
                    Log.v(TAG, "requestReadEvent Success");
                }
                else {
                    Log.v(TAG, "requestReadEvent Fail");
                }
            }
        });

    }

    /**
     * Fetches and parses the calendar; each path answers the callback once: an empty list when
     * there is no events array, the sorted list on success, and null with an error or the
     * transport result on failure.
     */
    final void requestEventCalendarFromServer(final EventCalendar.EventCalendarCallback callback) {

        EventCalendarNetwork.requestEventCalendar(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String replyStr) {

                if(result.isSuccess()) {
                    try {
                        JSONObject root = new JSONObject(replyStr);

                        // A reply with no events key counts as an empty calendar;
                        // eventCalendarList is not cleared and both cache states stay NONE.
                        if(root.has("events") == false) {
                            List<Event> returnEventList = new ArrayList<>();
                            callback.onResponse(result, returnEventList);

                            return;
                        }

                        // One bad event aborts the whole list: any throw in the loop lands in the
                        // inner catch before eventCalendarList is touched.
                        try {
                            List<Event> eventList = new ArrayList<>();

                            JSONArray eventArray = root.getJSONArray("events");

                            // Record whether any quest or winners event appears, to settle the
                            // cache states after the loop.
                            boolean isQuest = false;
                            boolean isWinners = false;

                            for(int i=0; i<eventArray.length(); i++) {

                                JSONObject eventObj = eventArray.getJSONObject(i);

                                Event.EventType eventType =
                                        Event.EventType.getType(eventObj.getString("eventType"));

                                // createEvent falls back to a NoticeEvent for any type other than
                                // the three known ones.
                                Event event = createEvent(eventType);

                                // parseEvent throws on a missing required field, which ends the
                                // loop in the inner catch.
                                parseEvent(event, eventObj);

                                if(eventType == Event.EventType.QUEST) {
                                    isQuest = true;
                                }
                                else if(eventType == Event.EventType.WINNERS) {
                                    isWinners = true;
                                }

                                eventList.add(event);
                            }

                            // Sorts by dispOrder ascending; Collections.sort is stable, so server
                            // orders 2, 1, 1 become 1, 1, 2 with the two 1s kept in server order.
                            Collections.sort(eventList, new EventComparator());

                            // The cache receives copies of the references in a separate list; the
                            // callback gets eventList, so changes the caller makes to its list do
                            // not reach eventCalendarList.
                            eventCalendarList.clear();
                            eventCalendarList.addAll(eventList);

                            callback.onResponse(result, eventList);

                            // These states are set after the callback has run, so code in the
                            // callback still sees NONE; when a quest or winners event exists, its
                            // state stays NONE here.
                            if(!isQuest) {
                                questCacheState = CacheState.SUCCESS;
                            }

                            if(!isWinners) {
                                winnersCacheState = CacheState.SUCCESS;
                            }

                        } catch (JSONException e) {
                            // Inner catch: a field of some event was missing or of the wrong type.
                            e.printStackTrace();

                            Result err = new Result(196613,
                                    "json exception occurred");

                            callback.onResponse(err, null);

                        }

                    } catch(JSONException e) {
                        // Outer catch: the reply itself could not be parsed as a JSON object.
                        e.printStackTrace();

                        Result err = new Result(196613,
                                "json exception occurred");

                        callback.onResponse(err, null);
                    }
                }
                else {
                    // Transport failure: the original result is passed with a null list.
                    callback.onResponse(result, null);
                }
            }
        });
    }

    /**
     * Maps a type to a fresh, empty subclass instance; NOTICE and any unlisted value both give a
     * NoticeEvent, so the returned event is never null.
     */
    final Event createEvent(Event.EventType type) {

        Event event;

        switch(type) {

            case QUEST:
                event = new QuestEvent();
                break;
            case WINNERS:
                event = new WinnersEvent();
                break;
            case NOTICE:
                event = new NoticeEvent();
                break;
            default:
                event = new NoticeEvent();
                break;
        }

        return event;
    }

    /**
     * Copies one JSON event onto event; fields read with getString, getInt or getJSONObject are
     * required and throw JSONException when absent, while optString fields may be missing without
     * error.
     */
    final void parseEvent(Event event, JSONObject eventObj) throws JSONException {

        final String eventId = eventObj.getString("eventId");
        final int dispOrder = eventObj.getInt("dispOrder");
        final String eventStartDate = eventObj.optString("eventStartDate");
        final String eventEndDate = eventObj.optString("eventEndDate");
        final String dispStartDate = eventObj.getString("dispStartDate");
        final String dispEndDate = eventObj.getString("dispEndDate");
        final String badge = eventObj.getString("badge");
        // Any casing of y turns it on, e.g. 'Y'; every other value, including 'n', turns it off.
        final boolean isUserTimeZone = eventObj.getString("useUserTimeZoneYn").equalsIgnoreCase("y");

        JSONObject contentObj = eventObj.getJSONObject("eventContent");

        final Event.ContentType contentType = Event.ContentType.getType(contentObj.getString("contentType"));
        final String thumbnailImageUrl = contentObj.optString("thumbnailImageUrl");
        final String title = contentObj.getString("title");
        final String content = contentObj.getString("content");
        final String contentImageUrl = contentObj.getString("contentImageUrl");
        // buttonType is only read when buttonUseYn is y in any case; otherwise the button is NONE
        // and a missing buttonType field does not throw.
        final Event.ButtonType buttonType = contentObj.getString("buttonUseYn").equalsIgnoreCase("y") ? Event.ButtonType.getType(contentObj.getString("buttonType")) : Event.ButtonType.NONE;
        final String buttonText = contentObj.optString("buttonText");
        final String buttonTargetLink = contentObj.optString("buttonTargetLink");
        final String startDateText = contentObj.optString("startDateText");
        final String endDateText = contentObj.optString("endDateText");
        // The closed title comes from the endEventText field, not from a field of the same name.
        final String closedTitle = contentObj.getString("endEventText");
        final String locale = contentObj.getString("language");

        // Setters run only after every read has succeeded, so a JSON error leaves event unchanged.
        event.setEventId(eventId);
        event.setDispOrder(dispOrder);
        event.setEventStartDate(eventStartDate);
        event.setEventEndDate(eventEndDate);
        event.setDisplayStartDate(dispStartDate);
        event.setDisplayEndDate(dispEndDate);
        event.setUseUserTimeZone(isUserTimeZone);
        event.setBadge(badge);

        event.setContentType(contentType);
        event.setThumbnailImageUrl(thumbnailImageUrl);
        event.setTitle(title);
        event.setContent(content);
        event.setContentImageUrl(contentImageUrl);
        event.setButtonType(buttonType);
        event.setButtonText(buttonText);
        event.setButtonTargetLink(buttonTargetLink);
        event.setStartDateText(startDateText);
        event.setEndDateText(endDateText);
        event.setClosedTitle(closedTitle);
        event.setLocale(locale);
    }

    /**
     * Builds a fixed notice, quest and winners list and answers the callback on the caller's
     * thread before returning, without the network, the cached list or the cache states.
     */
    public void makeMockForEventCalendar(final EventCalendar.EventCalendarCallback callback) {

        List<Event> eventList = new ArrayList<>();

        NoticeEvent no1 = new NoticeEvent();
        no1.setEventId("1");
        no1.setDispOrder(1);
        no1.setEventStartDate("2016-06-02T00:00:00.000Z");
        no1.setEventEndDate("2016-06-06T00:00:00.000Z");
        no1.setDisplayStartDate("2016-06-01T00:00:00.000Z");
        no1.setDisplayEndDate("2016-06-31T00:00:00.000Z");
        no1.setLocale("ko_KR");

        no1.setContentType(Event.ContentType.IMAGE);
        no1.setThumbnailImageUrl("http://imagepath");
        no1.setTitle("타이틀");
        no1.setContent("http://imagepath");
        no1.setButtonType(Event.ButtonType.URL);
        no1.setButtonText("바로가기");
        no1.setButtonTargetLink("http://m.publisher.example");
        no1.setClosedTitle("이벤트가 종료되었습니다.");

        QuestEvent qst = new QuestEvent();
        qst.setEventId("2");
        qst.setDispOrder(1);
        qst.setEventStartDate(null);
        qst.setEventEndDate(null);
        qst.setDisplayStartDate("2016-01-01T00:00:00.000Z");
        qst.setDisplayEndDate("2016-01-31T00:00:00.000Z");
        qst.setLocale("ko_KR");

        qst.setContentType(Event.ContentType.TEXT);
        qst.setThumbnailImageUrl("http://imagepath");
        qst.setTitle("퀘스트");
        qst.setContent("퀘스트 이벤트입니다. 퀘스트를 달성하세요.");
        qst.setButtonType(Event.ButtonType.NONE);
        qst.setButtonText(null);
        qst.setButtonTargetLink(null);
        qst.setClosedTitle("이벤트가 종료되었습니다.");
        qst.setEndDateText("다음 업데이트까지");
        qst.setStartDateText("별도공지시부터");

        // The quest event carries a nested Quest with one task at 1 of 5 and one reward, of which
        // one may be selected.
        Quest quest = new Quest();
        quest.setQuestNo(1234L);
        quest.setQuestComplete(false);
        quest.setRewardComplete(false);
        quest.setRewardSelectCount(1);

        List<QuestTask> questTasks = new ArrayList<>();
        QuestTask qt1 = new QuestTask();
        qt1.setCode("columbus_quest_task_1");
        qt1.setComplete(false);
        qt1.setCompleteCount(5);
        qt1.setCompleteDate(null);
        qt1.setCurrentCount(1);
        qt1.setTitle("모험");

        questTasks.add(qt1);

        List<Reward> questRewards = new ArrayList<>();
        Reward reward = new Reward();
        reward.setCode("crystal_10");
        reward.setReceived(false);
        reward.setThumbnailImageUrl("http://imagepath");
        reward.setTitle("크리스탈 10개");

        questRewards.add(reward);

        quest.setQuestTaskList(questTasks);
        quest.setRewardList(questRewards);
        qst.setQuest(quest);

        // The winners event holds its two unreceived rewards directly rather than through a Quest.
        WinnersEvent we1 = new WinnersEvent();

        we1.setEventId("3");
        we1.setDispOrder(2);
        we1.setEventStartDate("2016-01-10T00:00:00.000Z");
        we1.setEventEndDate("2016-01-31T00:00:00.000Z");
        we1.setDisplayStartDate("2016-01-10T00:00:00.000Z");
        we1.setDisplayEndDate("2016-01-31T00:00:00.000Z");
        we1.setLocale("ko_KR");


        we1.setContentType(Event.ContentType.TEXT);
        we1.setThumbnailImageUrl("http://imagepath");
        we1.setTitle("당첨자발표");
        we1.setContent("당첨되신 것을 축하드립니다.");
        we1.setButtonType(Event.ButtonType.NONE);
        we1.setButtonText(null);
        we1.setButtonTargetLink(null);
        we1.setClosedTitle("이벤트가 종료되었습니다.");


        List<Reward> eventRewards = new ArrayList<>();
        Reward reward1 = new Reward();
        reward1.setCode("crystal_10");
        reward1.setReceived(false);
        reward1.setThumbnailImageUrl("http://imagepath");
        reward1.setTitle("크리스탈 10개");

        Reward reward2 = new Reward();
        reward2.setCode("key_100");
        reward2.setReceived(false);
        reward2.setThumbnailImageUrl("http://imagepath");
        reward2.setTitle("열쇠 100개");

        eventRewards.add(reward1);
        eventRewards.add(reward2);

        we1.setRewardComplete(false);
        we1.setRewardList(eventRewards);

        // The explicit indices match append order; the list skips EventComparator, though its
        // dispOrders 1, 1, 2 are already ascending.
        eventList.add(0, no1);
        eventList.add(1, qst);
        eventList.add(2, we1);

        callback.onResponse(new Result(0, "Success"),
                eventList);
    }
}
