package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Result;

/**
 * Reports to the friends request that the session is null or not opened. responseRequestFriends
 * receives a null list.
 */
class FriendsNoSessionReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestFriendsListener requestFriendsListener;

  FriendsNoSessionReport(FacebookImpl paramFacebookImpl, RequestFriendsListener paramRequestFriendsListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.requestFriendsListener = paramRequestFriendsListener;
  }

  public void run()
  {
    Result localResult = new Result(196609, "Facebook session is null or not opened");
    this.facebookImpl.responseRequestFriends(this.requestFriendsListener, localResult, null);
  }
}
