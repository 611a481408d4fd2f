package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedDialogResultReport implements Runnable {
    final FeedDialogCompleteListener this$1;
    final Result val$result;

    FeedDialogResultReport(FeedDialogCompleteListener this$1, Result result) {
        this.this$1 = this$1;
        this.val$result = result;
    }

    /**
     * Delivers the Result worked out in onComplete, on the UI thread.
     */
    public void run() {
        this.this$1.val$postStatusUpdateListener.onPost(this.val$result);
    }
}
