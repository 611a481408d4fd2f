/*
 * Runnable that tells the profile listener no game token exists, with code 196609 and a null
 * profile; the message names the sign-in call that has to succeed before a profile can be
 * requested.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestMyProfileListener;
import com.zalvovan.Result;

class MyProfileNoGameTokenReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestMyProfileListener requestMyProfileListener;

  MyProfileNoGameTokenReport(FacebookImpl facebookImpl, RequestMyProfileListener requestMyProfileListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestMyProfileListener = requestMyProfileListener;
  }

  public void run()
  {
    Result result = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
    this.requestMyProfileListener.onReceived(result, null);
  }
}
