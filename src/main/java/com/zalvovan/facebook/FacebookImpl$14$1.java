package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

/**
 * Runs when "/me" returned no graph object. String.valueOf puts "null" in the message if the
 * response is null.
 */
class FacebookImpl$14$1
  implements Runnable
{
  final FacebookImpl$14 callback;
  final Response response;

  FacebookImpl$14$1(FacebookImpl$14 paramCallback, Response paramResponse)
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
