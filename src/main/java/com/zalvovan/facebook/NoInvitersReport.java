/*
 * Reports success with an empty, non-null profile list when the apprequests listing holds no
 * requests. It logs the inviter list fetch to ZalvovanLog, just as a non-empty lookup does.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.FacebookProfile;
import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;

import java.util.ArrayList;

class NoInvitersReport implements Runnable
{
  final InvitersAppRequestsCallback callback;

  NoInvitersReport(InvitersAppRequestsCallback callback)
  {
    this.callback = callback;
  }

  public void run()
  {
    ZalvovanLog.getInviterList(this.callback.facebookImpl.getCode());

    Result result = new Result(0, "Success");
    this.callback.requestInvitersListener.onReceived(result, new ArrayList<FacebookProfile>());
  }
}
