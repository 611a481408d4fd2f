/*
 * Runnable for an empty friends list: it logs a buddy count of zero and reports success with an
 * empty list, not null, through facebookImpl.responseRequestFriends.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;

import java.util.ArrayList;

class NoFriendsReport
  implements Runnable
{
  final FriendsCallback callback;

  NoFriendsReport(FriendsCallback callback)
  {
    this.callback = callback;
  }

  public void run()
  {
    ZalvovanLog.getBuddyList(0, 0, this.callback.facebookImpl.getCode());
    Result result = new Result(0, "Success");
    this.callback.facebookImpl.responseRequestFriends(this.callback.requestFriendsListener, result, new ArrayList());
  }
}
