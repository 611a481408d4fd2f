/*
 * Reports success with code 0 when the server reply held no player keys, reaching the listener
 * through the reply listener that created it.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersNoKeysReport implements Runnable {
    final DeleteInvitersReplyListener replyListener;

    DeleteInvitersNoKeysReport(DeleteInvitersReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void run() {
        Result result = new Result(0, "Success");
        this.replyListener.deleteInvitersListener.onDelete(result);
    }
}
