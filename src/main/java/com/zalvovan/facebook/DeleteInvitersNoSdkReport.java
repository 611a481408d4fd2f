/*
 * Runnable that tells the delete-inviters listener the Facebook SDK is unavailable, code 196611;
 * FeedDialogNoSdkReport and StatusUpdateNoSdkReport send the same code and text to other
 * listeners.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersNoSdkReport implements Runnable {
    final FacebookImpl impl;
    final DeleteInvitersListener deleteInvitersListener;

    DeleteInvitersNoSdkReport(FacebookImpl impl, DeleteInvitersListener deleteInvitersListener) {
        this.impl = impl;
        this.deleteInvitersListener = deleteInvitersListener;
    }

    public void run() {
        Result result = new Result(196611, "Facebook SDK not found");
        this.deleteInvitersListener.onDelete(result);
    }
}
