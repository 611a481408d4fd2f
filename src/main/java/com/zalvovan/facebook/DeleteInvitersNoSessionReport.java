package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersNoSessionReport implements Runnable {
    final FacebookImpl this$0;
    final DeleteInvitersListener val$deleteInvitersListener;

    DeleteInvitersNoSessionReport(FacebookImpl this$0, DeleteInvitersListener deleteInvitersListener) {
        this.this$0 = this$0;
        this.val$deleteInvitersListener = deleteInvitersListener;
    }

    /**
     * Shares code 196609 with the missing game token case, so only the message tells the two
     * apart.
     */
    public void run() {
        Result result = new Result(196609, "Facebook session is null or not opened");
        this.val$deleteInvitersListener.onDelete(result);
    }
}
