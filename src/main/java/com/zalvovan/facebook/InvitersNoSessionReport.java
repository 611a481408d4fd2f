/*
 * Reports to the inviters listener, with a null list, that the Facebook session is missing or not
 * open. It shares code 196609 with the missing game token report.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestInvitersListener;
import com.zalvovan.Result;

class InvitersNoSessionReport implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;

  InvitersNoSessionReport(FacebookImpl facebookImpl, RequestInvitersListener requestInvitersListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestInvitersListener = requestInvitersListener;
  }

  public void run()
  {
    Result result = new Result(196609, "Facebook session is null or not opened");

    this.requestInvitersListener.onReceived(result, null);
  }
}
