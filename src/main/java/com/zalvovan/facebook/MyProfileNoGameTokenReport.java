package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestMyProfileListener;
import com.zalvovan.Result;

/**
 * Reports to the profile listener that there is no game token, so the caller must sign in first.
 * The profile is null.
 */
class MyProfileNoGameTokenReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestMyProfileListener requestMyProfileListener;

  MyProfileNoGameTokenReport(FacebookImpl paramFacebookImpl, RequestMyProfileListener paramRequestMyProfileListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.requestMyProfileListener = paramRequestMyProfileListener;
  }

  public void run()
  {
    Result localResult = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
    this.requestMyProfileListener.onReceived(localResult, null);
  }
}
