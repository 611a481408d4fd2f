package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

/**
 * Runs when "/me/friends" returned no graph object. The response's string form is appended to the
 * message.
 */
class FriendsErrorReport
  implements Runnable
{
  final FriendsCallback callback;
  final Response response;

  FriendsErrorReport(FriendsCallback paramCallback, Response paramResponse)
  {
    this.callback = paramCallback;
    this.response = paramResponse;
  }

  public void run()
  {
    Result localResult = new Result(65538, "facebook error" + String.valueOf(this.response));
    this.callback.facebookImpl.responseRequestFriends(this.callback.requestFriendsListener, localResult, null);
  }
}
