package com.zalvovan.facebook;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Log;

/**
 * Per-request DELETE callback; each deletion's outcome is only logged and never reported to the
 * listener.
 */
class AppRequestDeleteCallback implements Request.Callback
{
  final DeleteInvitersAppRequestsCallback callback;
  final String requestId;

  AppRequestDeleteCallback(DeleteInvitersAppRequestsCallback param33, String paramString)
  {
    this.callback = param33;
    this.requestId = paramString;
  }

  public void onCompleted(Response paramResponse)
  {
    Log.d(FacebookImpl.TAG, "facebook " + this.requestId + " delete callback" + paramResponse);
  }
}
