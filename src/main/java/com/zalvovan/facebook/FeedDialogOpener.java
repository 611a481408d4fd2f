/*
 * Runnable that builds a WebDialog from the stored feed dialog builder and shows it at once; each
 * run builds a fresh dialog from the same builder.
 */
package com.zalvovan.facebook;

import com.facebook.widget.WebDialog;

class FeedDialogOpener implements Runnable {
    final WebDialog.FeedDialogBuilder feedDialogBuilder;
    final FacebookImpl impl;

    FeedDialogOpener(FacebookImpl impl, WebDialog.FeedDialogBuilder feedDialogBuilder) {
        this.impl = impl;
        this.feedDialogBuilder = feedDialogBuilder;
    }

    public void run() {
        this.feedDialogBuilder.build().show();
    }
}
