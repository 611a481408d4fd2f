/*
 * Runnable that reports a JSON error from the friends response with code 196613 and the
 * exception's message, the code FriendProfilesReplyListener also uses for its parse failures.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class FriendsParseErrorReport
  implements Runnable
{
  final FriendsCallback callback;
  final JSONException e;

  FriendsParseErrorReport(FriendsCallback callback, JSONException e)
  {
    this.callback = callback;
    this.e = e;
  }

  public void run()
  {
    Result result = new Result(196613, this.e.getMessage());
    this.callback.facebookImpl.responseRequestFriends(this.callback.requestFriendsListener, result, null);
  }
}
