/*
 * Posted on the UI thread when the server call failed, so the delete-inviters listener gets the
 * HTTP failure.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersHttpErrorReport implements Runnable {
    final DeleteInvitersReplyListener replyListener;
    final Result result;

    DeleteInvitersHttpErrorReport(DeleteInvitersReplyListener replyListener, Result result) {
        this.replyListener = replyListener;
        this.result = result;
    }

    /**
     * Forwards the failed HTTP Result to the listener unchanged.
     */
    public void run() {
        // The reply listener posts this only when its listener is non-null.
        this.replyListener.deleteInvitersListener.onDelete(this.result);
    }
}
