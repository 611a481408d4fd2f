package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestMyProfileListener;
import com.zalvovan.Result;

/**
 * Reports a missing Facebook SDK to the profile listener. The profile argument is always null.
 */
class MyProfileNoSdkReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestMyProfileListener requestMyProfileListener;

  MyProfileNoSdkReport(FacebookImpl paramFacebookImpl, RequestMyProfileListener paramRequestMyProfileListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.requestMyProfileListener = paramRequestMyProfileListener;
  }

  public void run()
  {
    Result localResult = new Result(196611, "Facebook SDK not found");
    this.requestMyProfileListener.onReceived(localResult, null);
  }
}
