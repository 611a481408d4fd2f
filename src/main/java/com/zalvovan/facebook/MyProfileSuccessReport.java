/*
 * Runnable that completes a successful profile request on the UI thread: it first logs the event
 * with facebookImpl's code, then passes code 0 and the prepared FacebookProfile to the listener.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.FacebookProfile;
import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;

class MyProfileSuccessReport
  implements Runnable
{
  final MyProfileCallback callback;
  final FacebookProfile facebookProfile;

  MyProfileSuccessReport(MyProfileCallback callback, FacebookProfile facebookProfile)
  {
    this.callback = callback;
    this.facebookProfile = facebookProfile;
  }

  public void run()
  {
    ZalvovanLog.getMyProfile(this.callback.facebookImpl.getCode());
    Result result = new Result(0, "Success");
    this.callback.requestMyProfileListener.onReceived(result, this.facebookProfile);
  }
}
