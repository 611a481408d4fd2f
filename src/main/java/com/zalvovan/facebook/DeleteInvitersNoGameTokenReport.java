package com.zalvovan.facebook;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Result;

class DeleteInvitersNoGameTokenReport implements Runnable {
    final FacebookImpl this$0;
    final DeleteInvitersListener val$deleteInvitersListener;

    DeleteInvitersNoGameTokenReport(FacebookImpl this$0, DeleteInvitersListener deleteInvitersListener) {
        this.this$0 = this$0;
        this.val$deleteInvitersListener = deleteInvitersListener;
    }

    /**
     * Used when there is no game token; the message tells the caller to sign in first. The
     * listener must not be null.
     */
    public void run() {
        Result result = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
        this.val$deleteInvitersListener.onDelete(result);
    }
}
