/*
 * Calls the wrapped listener's onFailed when run; MainThreadUIViewListener posts it to the main
 * thread, and it does nothing when that listener is null.
 */
package com.zalvovan;

class UIViewFailedRunnable implements Runnable {
    final MainThreadUIViewListener wrapper;

    UIViewFailedRunnable(MainThreadUIViewListener wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        if(wrapper.listener != null) wrapper.listener.onFailed();
    }
}
