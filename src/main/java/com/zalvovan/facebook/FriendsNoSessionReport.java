/*
 * Runnable that reports a null or unopened Facebook session through
 * facebookImpl.responseRequestFriends with code 196609 and a null list; the game-token report
 * shares this code, so only the message tells them apart.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Result;

class FriendsNoSessionReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestFriendsListener requestFriendsListener;

  FriendsNoSessionReport(FacebookImpl facebookImpl, RequestFriendsListener requestFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestFriendsListener = requestFriendsListener;
  }

  public void run()
  {
    Result result = new Result(196609, "Facebook session is null or not opened");
    this.facebookImpl.responseRequestFriends(this.requestFriendsListener, result, null);
  }
}
