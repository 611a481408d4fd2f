/*
 * Runnable that reports a missing Facebook SDK to the profile listener with code 196611 and a null
 * profile, calling onReceived directly.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestMyProfileListener;
import com.zalvovan.Result;

class MyProfileNoSdkReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestMyProfileListener requestMyProfileListener;

  MyProfileNoSdkReport(FacebookImpl facebookImpl, RequestMyProfileListener requestMyProfileListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestMyProfileListener = requestMyProfileListener;
  }

  public void run()
  {
    Result result = new Result(196611, "Facebook SDK not found");
    this.requestMyProfileListener.onReceived(result, null);
  }
}
