/*
 * Reports to the inviters listener, with a null list, that the request was refused because no game
 * token exists. The message tells the caller to sign in through session.SignIn first.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestInvitersListener;
import com.zalvovan.Result;

class InvitersNoGameTokenReport implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;

  InvitersNoGameTokenReport(FacebookImpl facebookImpl, RequestInvitersListener requestInvitersListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestInvitersListener = requestInvitersListener;
  }

  public void run()
  {
    Result result = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");

    this.requestInvitersListener.onReceived(result, null);
  }
}
