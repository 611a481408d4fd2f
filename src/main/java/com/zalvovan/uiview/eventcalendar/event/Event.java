/*
 * Holds the fields of one calendar event and tracks a single detail impression per showing.
 * requestDetail starts the impression clock when none is running and then hands off to the
 * subclass's requestDetailImpl. onLink marks the impression clicked and logs the click. onClose
 * sends the close log through EventCalendarLogManager with the start time as UTC text and the
 * elapsed milliseconds, then resets the clock. Because impressMillis and clicked are shared
 * between these calls, onClose logs only after a requestDetail, and a second onClose in a row logs
 * nothing.
 */
package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.uiview.eventcalendar.EventCalendarLogManager;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One event of the calendar as the server describes it. The subclasses fetch the detail and the
 * rewards of their type. Showing the detail starts an impression, which onClose logs with how long
 * it lasted and whether the link was clicked.
 */
public abstract class Event {

    public enum EventType {
        NOTICE, QUEST, WINNERS, OTHER;

        /**
         * The server's name in any case; an unknown name is OTHER.
         */
        public static EventType getType(String name) {
            // Compares against every constant, OTHER included; a null name matches nothing because
            // equalsIgnoreCase(null) is false, so it also gives OTHER.
            for (EventType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    public enum ContentType {
        IMAGE, TEXT;

        /**
         * An unknown name is TEXT.
         */
        public static ContentType getType(String name) {
            // Only "image" in any letter case gives IMAGE; null gives TEXT.
            return IMAGE.name().equalsIgnoreCase(name) ? IMAGE : TEXT;
        }
    }

    public enum ButtonType {
        NONE, URL, DEEPLINK, GAME_START;

        /**
         * An unknown name is NONE.
         */
        public static ButtonType getType(String name) {
            // "game_start" matches GAME_START in any case, and null matches nothing, so it gives
            // NONE.
            for (ButtonType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * error is null on success.
     */
    public interface EventDetailCallback {
        void onResponse(Error error, Event event);
    }

    public interface OnRewardCallback {
        void onResponse(Error error);
    }

    private String eventId;
    private int dispOrder;
    private String eventStartDate;
    private String eventEndDate;
    private String displayStartDate;
    private String displayEndDate;
    private boolean useUserTimeZone;
    private String badge;
    private ContentType contentType;
    private String thumbnailImageUrl;
    private String title;
    private String content;
    private String contentImageUrl;
    private ButtonType buttonType;
    private String buttonText;
    private String buttonTargetLink;
    private String startDateText;
    private String endDateText;
    private String closedTitle;
    private String locale;

    /**
     * When the detail was shown, 0 while it is not.
     */
    private long impressMillis;
    /**
     * Set by onLink and cleared only when a new impression starts, not by onClose.
     */
    private boolean clicked;

    /**
     * Called by requestDetail after the impression has been started, so subclasses only fetch.
     */
    protected abstract void requestDetailImpl(EventDetailCallback callback);

    /**
     * Returns false when the request is not accepted.
     */
    public abstract boolean requestReward(List<String> rewardIds, OnRewardCallback callback);

    public abstract EventType getType();

    /**
     * force is true when the user selects the row and false on its first bind; either way an
     * impression starts unless one is running.
     */
    public void requestDetail(boolean force, EventDetailCallback callback) {
        // force is not read here; only impressMillis decides. A repeat call while an impression
        // runs keeps the first start time and click flag, so the close log spans from the first
        // call.
        if (impressMillis == 0) {
            impressMillis = Utils.getCurrentTimeMillis();
            clicked = false;
        }
        // The detail is requested every time, whether or not a new impression began.
        requestDetailImpl(callback);
    }

    public void onClose() {
        if (impressMillis == 0) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // UTC makes the literal Z in the pattern correct: a start at 09:00:00.000 local time in a
        // +09:00 zone prints as T00:00:00.000Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both ends come from Utils.getCurrentTimeMillis, e.g. shown at 1000 and closed at 4500
        // gives 3500.
        long impressedMilliseconds = Utils.getCurrentTimeMillis() - impressMillis;
        EventCalendarLogManager.getInstance().sendEventDetailCloseLog(this, clicked, format.format(new Date(impressMillis)), impressedMilliseconds);
        // Resetting makes the next requestDetail start a fresh impression and any further onClose
        // return early until then.
        impressMillis = 0;
    }

    public void onLink() {
        // impressMillis is not checked, so a click with no impression running is still logged, and
        // the flag then carries into nothing until the next impression clears it.
        clicked = true;
        EventCalendarLogManager.getInstance().sendEventClickLinkLog(this);
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    public String getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(String eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public String getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(String eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public void setDisplayStartDate(String displayStartDate) {
        this.displayStartDate = displayStartDate;
    }

    public void setDisplayEndDate(String displayEndDate) {
        this.displayEndDate = displayEndDate;
    }

    public boolean getUseUserTimeZone() {
        return useUserTimeZone;
    }

    public void setUseUserTimeZone(boolean useUserTimeZone) {
        this.useUserTimeZone = useUserTimeZone;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentImageUrl() {
        return contentImageUrl;
    }

    public void setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonTargetLink() {
        return buttonTargetLink;
    }

    public void setButtonTargetLink(String buttonTargetLink) {
        this.buttonTargetLink = buttonTargetLink;
    }

    public void setStartDateText(String startDateText) {
        this.startDateText = startDateText;
    }

    public String getEndDateText() {
        return endDateText;
    }

    public void setEndDateText(String endDateText) {
        this.endDateText = endDateText;
    }

    public String getClosedTitle() {
        return closedTitle;
    }

    public void setClosedTitle(String closedTitle) {
        this.closedTitle = closedTitle;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
