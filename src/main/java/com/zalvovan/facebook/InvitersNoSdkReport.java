package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestInvitersListener;
import com.zalvovan.Result;

/**
 * Reports that the Facebook SDK is unavailable for the inviter lookup; the listener gets a null
 * profile list.
 */
class InvitersNoSdkReport implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;

  InvitersNoSdkReport(FacebookImpl paramFacebookImpl, RequestInvitersListener paramRequestInvitersListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.requestInvitersListener = paramRequestInvitersListener;
  }

  public void run()
  {
    Result localResult = new Result(196611, "Facebook SDK not found");

    this.requestInvitersListener.onReceived(localResult, null);
  }
}
