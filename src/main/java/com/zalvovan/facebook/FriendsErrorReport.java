/*
 * Runnable that reports a failed /me/friends response to the friend-request listener with code
 * 65538, the code FriendProfilesReplyListener uses for a non-200 server reply.
 */
package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

class FriendsErrorReport
  implements Runnable
{
  final FriendsCallback callback;
  final Response response;

  FriendsErrorReport(FriendsCallback callback, Response response)
  {
    this.callback = callback;
    this.response = response;
  }

  public void run()
  {
    Result result = new Result(65538, "facebook error" + String.valueOf(this.response));
    this.callback.facebookImpl.responseRequestFriends(this.callback.requestFriendsListener, result, null);
  }
}
