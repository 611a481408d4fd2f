package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

/**
 * Reports a cancelled invite request to the outer listener, with an empty list.
 */
class FacebookImpl$26$1$1
  implements Runnable
{
  final FacebookImpl$26$1 outer;

  FacebookImpl$26$1$1(FacebookImpl$26$1 paramOuter)
  {
    this.outer = paramOuter;
  }

  public void run()
  {
    Result localResult = new Result(131073, "Request cancelled");
    this.outer.inviteTask.inviteFriendsListener.onInvite(localResult, new ArrayList<String>());
  }
}
