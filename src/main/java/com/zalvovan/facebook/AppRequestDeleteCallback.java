/*
 * Logs the Graph response of one DELETE issued for a single app request id. It reports nothing to
 * the inviters listener, so a failed delete shows up only in the debug log.
 */
package com.zalvovan.facebook;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Log;

class AppRequestDeleteCallback implements Request.Callback
{
  final DeleteInvitersAppRequestsCallback callback;
  final String requestId;

  AppRequestDeleteCallback(DeleteInvitersAppRequestsCallback callback, String requestId)
  {
    this.callback = callback;
    this.requestId = requestId;
  }

  public void onCompleted(Response response)
  {
    Log.d(FacebookImpl.TAG, "facebook " + this.requestId + " delete callback" + response);
  }
}
