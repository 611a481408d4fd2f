/*
 * Runnable that ends the delete-inviters flow with code 196613 and the JSON exception's message
 * after the server reply could not be parsed; it is only created when a listener exists.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class DeleteInvitersReplyParseErrorReport implements Runnable {
    final DeleteInvitersReplyListener replyListener;
    final JSONException e;

    DeleteInvitersReplyParseErrorReport(DeleteInvitersReplyListener replyListener, JSONException e) {
        this.replyListener = replyListener;
        this.e = e;
    }

    public void run() {
        Result result = new Result(196613, this.e.getMessage());
        this.replyListener.deleteInvitersListener.onDelete(result);
    }
}
