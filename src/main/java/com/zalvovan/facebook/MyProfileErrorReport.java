package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

/**
 * Runs when "/me" returned no graph object. String.valueOf puts "null" in the message if the
 * response is null.
 */
class MyProfileErrorReport
  implements Runnable
{
  final MyProfileCallback callback;
  final Response response;

  MyProfileErrorReport(MyProfileCallback paramCallback, Response paramResponse)
  {
    this.callback = paramCallback;
    this.response = paramResponse;
  }

  public void run()
  {
    Result localResult = new Result(65538, "facebook error" + String.valueOf(this.response));
    this.callback.requestMyProfileListener.onReceived(localResult, null);
  }
}
