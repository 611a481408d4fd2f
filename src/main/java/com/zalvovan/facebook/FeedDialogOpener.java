package com.zalvovan.facebook;

import com.facebook.widget.WebDialog;

class FeedDialogOpener implements Runnable {
    final WebDialog.FeedDialogBuilder val$feedDialogBuilder;
    final FacebookImpl this$0;

    FeedDialogOpener(FacebookImpl this$0, WebDialog.FeedDialogBuilder feedDialogBuilder) {
        this.this$0 = this$0;
        this.val$feedDialogBuilder = feedDialogBuilder;
    }

    /**
     * The dialog is built only when this runs, so building and showing happen on the same thread.
     */
    public void run() {
        this.val$feedDialogBuilder.build().show();
    }
}
