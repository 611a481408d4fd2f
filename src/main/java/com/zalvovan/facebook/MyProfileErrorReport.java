/*
 * Runnable that reports a /me response without a graph object to the profile listener with code
 * 65538, the full Response text in the message and a null profile.
 */
package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

class MyProfileErrorReport
  implements Runnable
{
  final MyProfileCallback callback;
  final Response response;

  MyProfileErrorReport(MyProfileCallback callback, Response response)
  {
    this.callback = callback;
    this.response = response;
  }

  public void run()
  {
    Result result = new Result(65538, "facebook error" + String.valueOf(this.response));
    this.callback.requestMyProfileListener.onReceived(result, null);
  }
}
