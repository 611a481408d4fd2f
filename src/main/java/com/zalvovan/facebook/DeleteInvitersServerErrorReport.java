package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersServerErrorReport implements Runnable {
    final DeleteInvitersReplyListener this$1;
    final int val$resultCode;
    final String val$resultMessage;

    DeleteInvitersServerErrorReport(DeleteInvitersReplyListener this$1, int resultCode, String resultMessage) {
        this.this$1 = this$1;
        this.val$resultCode = resultCode;
        this.val$resultMessage = resultMessage;
    }

    /**
     * Reports a non-200 resultCode from the auth server, putting both its code and message into
     * the text.
     */
    public void run() {
        Result result = new Result(65538, "auth server error. resultCode : " + this.val$resultCode + ", resultMessage : " + this.val$resultMessage);
        this.this$1.val$deleteInvitersListener.onDelete(result);
    }
}
