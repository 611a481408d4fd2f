/*
 * Calls the wrapped listener's onRewarded when run; MainThreadUIViewListener posts it to the main
 * thread, and it does nothing when that listener is null.
 */
package com.zalvovan;

class UIViewRewardedRunnable implements Runnable {
    final MainThreadUIViewListener wrapper;

    UIViewRewardedRunnable(MainThreadUIViewListener wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        if(wrapper.listener != null) wrapper.listener.onRewarded();
    }
}
