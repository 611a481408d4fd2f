/*
 * Runnable that reports a missing Facebook SDK through facebookImpl.responseRequestFriends with
 * code 196611 and a null list, matching the code of the invite and profile SDK reports.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Result;

class FriendsNoSdkReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestFriendsListener requestFriendsListener;

  FriendsNoSdkReport(FacebookImpl facebookImpl, RequestFriendsListener requestFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestFriendsListener = requestFriendsListener;
  }

  public void run()
  {
    Result result = new Result(196611, "Facebook SDK not found");
    this.facebookImpl.responseRequestFriends(this.requestFriendsListener, result, null);
  }
}
