package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class FacebookImpl$26$1$1 implements Runnable
{
  final FacebookImpl$26$1 completeListener;

  FacebookImpl$26$1$1(FacebookImpl$26$1 param1)
  {
    this.completeListener = param1;
  }

  public void run()
  {
    // A cancelled dialog ends with code 131076 and an empty ID list.
    Result localResult = new Result(131076, "Request error");
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(localResult, new ArrayList<String>());
  }
}
