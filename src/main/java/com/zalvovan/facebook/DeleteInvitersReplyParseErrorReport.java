package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class DeleteInvitersReplyParseErrorReport implements Runnable {
    final DeleteInvitersReplyListener this$1;
    final JSONException val$e;

    DeleteInvitersReplyParseErrorReport(DeleteInvitersReplyListener this$1, JSONException e) {
        this.this$1 = this$1;
        this.val$e = e;
    }

    /**
     * Hands the JSON parse failure's message to the listener on the UI thread.
     */
    public void run() {
        Result result = new Result(196613, this.val$e.getMessage());
        this.this$1.val$deleteInvitersListener.onDelete(result);
    }
}
