/*
 * Runnable that reports a non-200 auth server reply to the delete-inviters listener as code 65538,
 * with the server's resultCode and resultMessage in the text, for example resultCode -1 when the
 * reply omitted it.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersServerErrorReport implements Runnable {
    final DeleteInvitersReplyListener replyListener;
    final int resultCode;
    final String resultMessage;

    DeleteInvitersServerErrorReport(DeleteInvitersReplyListener replyListener, int resultCode, String resultMessage) {
        this.replyListener = replyListener;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public void run() {
        Result result = new Result(65538, "auth server error. resultCode : " + this.resultCode + ", resultMessage : " + this.resultMessage);
        this.replyListener.deleteInvitersListener.onDelete(result);
    }
}
