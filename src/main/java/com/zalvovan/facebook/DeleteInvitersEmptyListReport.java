/*
 * Runnable that tells the delete-inviters listener no inviter IDs were given, using code 196610;
 * run makes no check of its own, so the listener must not be null.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersEmptyListReport implements Runnable {
    final FacebookImpl impl;
    final DeleteInvitersListener deleteInvitersListener;

    DeleteInvitersEmptyListReport(FacebookImpl impl, DeleteInvitersListener deleteInvitersListener) {
        this.impl = impl;
        this.deleteInvitersListener = deleteInvitersListener;
    }

    public void run() {
        Result result = new Result(196610, "inviterPlayerIDList is null or size 0");
        this.deleteInvitersListener.onDelete(result);
    }
}
