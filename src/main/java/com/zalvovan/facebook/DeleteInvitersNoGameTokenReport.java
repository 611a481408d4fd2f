/*
 * Runnable that tells the delete-inviters listener the game token is absent, with code 196609 and
 * a message naming the sign-in call to make first; the listener must not be null.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersNoGameTokenReport implements Runnable {
    final FacebookImpl impl;
    final DeleteInvitersListener deleteInvitersListener;

    DeleteInvitersNoGameTokenReport(FacebookImpl impl, DeleteInvitersListener deleteInvitersListener) {
        this.impl = impl;
        this.deleteInvitersListener = deleteInvitersListener;
    }

    public void run() {
        Result result = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
        this.deleteInvitersListener.onDelete(result);
    }
}
