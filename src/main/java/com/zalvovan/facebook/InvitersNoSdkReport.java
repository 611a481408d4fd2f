/*
 * Reports to the inviters listener, with a null list and code 196611, that the Facebook SDK is
 * unavailable, so no Graph request was made.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestInvitersListener;
import com.zalvovan.Result;

class InvitersNoSdkReport implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;

  InvitersNoSdkReport(FacebookImpl facebookImpl, RequestInvitersListener requestInvitersListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestInvitersListener = requestInvitersListener;
  }

  public void run()
  {
    Result result = new Result(196611, "Facebook SDK not found");

    this.requestInvitersListener.onReceived(result, null);
  }
}
