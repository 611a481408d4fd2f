package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersNoSdkReport implements Runnable {
    final FacebookImpl this$0;
    final DeleteInvitersListener val$deleteInvitersListener;

    DeleteInvitersNoSdkReport(FacebookImpl this$0, DeleteInvitersListener deleteInvitersListener) {
        this.this$0 = this$0;
        this.val$deleteInvitersListener = deleteInvitersListener;
    }

    /**
     * Used when the Facebook SDK is absent. The listener is called without a null check, so the
     * caller must supply one.
     */
    public void run() {
        Result result = new Result(196611, "Facebook SDK not found");
        this.val$deleteInvitersListener.onDelete(result);
    }
}
