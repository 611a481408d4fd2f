/*
 * Runnable that tells the delete-inviters listener the Facebook session is missing or closed with
 * code 196609, the same code the missing-game-token report uses, so only the message tells them
 * apart.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersNoSessionReport implements Runnable {
    final FacebookImpl impl;
    final DeleteInvitersListener deleteInvitersListener;

    DeleteInvitersNoSessionReport(FacebookImpl impl, DeleteInvitersListener deleteInvitersListener) {
        this.impl = impl;
        this.deleteInvitersListener = deleteInvitersListener;
    }

    public void run() {
        Result result = new Result(196609, "Facebook session is null or not opened");
        this.deleteInvitersListener.onDelete(result);
    }
}
