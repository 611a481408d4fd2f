/*
 * Runnable that reports a null or unopened Facebook session to the profile listener with code
 * 196609 and a null profile; the no-game-token report uses the same code.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestMyProfileListener;
import com.zalvovan.Result;

class MyProfileNoSessionReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestMyProfileListener requestMyProfileListener;

  MyProfileNoSessionReport(FacebookImpl facebookImpl, RequestMyProfileListener requestMyProfileListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestMyProfileListener = requestMyProfileListener;
  }

  public void run()
  {
    Result result = new Result(196609, "Facebook session is null or not opened");
    this.requestMyProfileListener.onReceived(result, null);
  }
}
