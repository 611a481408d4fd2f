package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersNoKeysReport implements Runnable {
    final DeleteInvitersReplyListener this$1;

    DeleteInvitersNoKeysReport(DeleteInvitersReplyListener this$1) {
        this.this$1 = this$1;
    }

    /**
     * Posted on the UI thread when no player had a facebookKey.
     */
    public void run() {
        Result result = new Result(0, "Success");
        this.this$1.val$deleteInvitersListener.onDelete(result);
    }
}
