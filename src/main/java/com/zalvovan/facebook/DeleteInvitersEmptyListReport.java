package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersEmptyListReport implements Runnable {
    final FacebookImpl this$0;
    final DeleteInvitersListener val$deleteInvitersListener;

    DeleteInvitersEmptyListReport(FacebookImpl this$0, DeleteInvitersListener deleteInvitersListener) {
        this.this$0 = this$0;
        this.val$deleteInvitersListener = deleteInvitersListener;
    }

    /**
     * Rejects a null or empty inviter list. The listener is called without a null check.
     */
    public void run() {
        Result result = new Result(196610, "inviterPlayerIDList is null or size 0");
        this.val$deleteInvitersListener.onDelete(result);
    }
}
