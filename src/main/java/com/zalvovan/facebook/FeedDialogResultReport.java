/*
 * Runnable that hands an already-built Result, unchanged, to the post-status-update listener held
 * by a FeedDialogCompleteListener, so that field decides who gets the outcome.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class FeedDialogResultReport implements Runnable {
    final FeedDialogCompleteListener completeListener;
    final Result result;

    FeedDialogResultReport(FeedDialogCompleteListener completeListener, Result result) {
        this.completeListener = completeListener;
        this.result = result;
    }

    public void run() {
        this.completeListener.postStatusUpdateListener.onPost(this.result);
    }
}
