/*
 * Holds one quest's state exactly as its setters store it, with no logic of its own. The two lists
 * are stored and returned as given, not copied, so a change made through getQuestTaskList or
 * getRewardList shows in the quest itself. No setter checks its argument, so either list stays
 * null until it is set.
 */
package com.zalvovan.uiview.eventcalendar.data;

import java.util.List;

/**
 * A quest: its tasks and the rewards paired with them by index.
 */
public class Quest {
    private long questNo;
    private boolean questComplete;
    private boolean rewardComplete;
    private int rewardSelectCount;
    private List<QuestTask> questTaskList;
    private List<Reward> rewardList;

    public void setQuestNo(long questNo) {
        this.questNo = questNo;
    }

    public boolean isQuestComplete() {
        return questComplete;
    }

    public void setQuestComplete(boolean questComplete) {
        this.questComplete = questComplete;
    }

    public boolean isRewardComplete() {
        return rewardComplete;
    }

    public void setRewardComplete(boolean rewardComplete) {
        this.rewardComplete = rewardComplete;
    }

    public void setRewardSelectCount(int rewardSelectCount) {
        this.rewardSelectCount = rewardSelectCount;
    }

    public List<QuestTask> getQuestTaskList() {
        return questTaskList;
    }

    public void setQuestTaskList(List<QuestTask> questTaskList) {
        this.questTaskList = questTaskList;
    }

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
    }
}
