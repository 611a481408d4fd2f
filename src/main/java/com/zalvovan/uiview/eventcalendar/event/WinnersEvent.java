/*
 * Winners-type event that holds a reward list and a completion flag, both set from outside through
 * setters.
 */
package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.uiview.eventcalendar.data.Reward;

import java.util.List;

public class WinnersEvent extends Event {
    private boolean isProcessingReward = false;

    private List<Reward> rewardList;

    /**
     * 보상 수령 가능한 이벤트이면서 모든 보상을 수령 했는지 여부
     */
    private boolean rewardComplete;

    @Override
    protected void requestDetailImpl(final EventDetailCallback callback) {
    }

    @Override
    public boolean requestReward(List<String> rewardIds, final OnRewardCallback callback) {
        // The flag guards against overlapping reward requests: the first call on an instance sets
        // it and returns true, and since nothing in this class clears it, each later call returns
        // false.
        if (isProcessingReward) {
            return false;
        }

        isProcessingReward = true;
        return true;
    }

    @Override
    public EventType getType() {
        return EventType.WINNERS;
    }

    public boolean isRewardComplete() {
        return rewardComplete;
    }

    public void setRewardComplete(boolean rewardComplete) {
        this.rewardComplete = rewardComplete;
    }

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
    }
}
