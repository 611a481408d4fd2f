/*
 * Plain holder of one task's progress with no logic: complete is whatever the caller stores, and
 * nothing here derives it from currentCount and completeCount. Every field starts at null, false
 * or 0 until its setter runs.
 */
package com.zalvovan.uiview.eventcalendar.data;

/**
 * One task of a quest: done once currentCount reaches completeCount.
 */
public class QuestTask {
    private String code;
    private boolean complete;
    private int completeCount;
    /**
     * Kept as unparsed text.
     */
    private String completeDate;
    private int currentCount;
    private String title;

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
