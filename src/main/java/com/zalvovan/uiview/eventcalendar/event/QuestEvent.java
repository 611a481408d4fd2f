/*
 * Quest-type event that holds a Quest set through setQuest; its detail request returns without
 * calling the callback, and its reward request returns false without using the callback.
 */
package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.uiview.eventcalendar.data.Quest;

import java.util.List;

public class QuestEvent extends Event {

    private boolean isProcessingReward = false;

    /**
     * 이벤트 내용
     */
    private Quest quest;

    @Override
    protected void requestDetailImpl(EventDetailCallback callback) {
    }

    @Override
    public boolean requestReward(List<String> rewardIds, OnRewardCallback callback) {
        return false;
    }

    @Override
    public EventType getType() {
        return EventType.QUEST;
    }

    public Quest getQuest() {
        return quest;
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
    }
}
