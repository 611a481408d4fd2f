package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersHttpErrorReport implements Runnable {
    final DeleteInvitersReplyListener this$1;
    final Result val$result;

    DeleteInvitersHttpErrorReport(DeleteInvitersReplyListener this$1, Result result) {
        this.this$1 = this$1;
        this.val$result = result;
    }

    /**
     * Forwards the failed HTTP Result to the listener unchanged.
     */
    public void run() {
        this.this$1.val$deleteInvitersListener.onDelete(this.val$result);
    }
}
