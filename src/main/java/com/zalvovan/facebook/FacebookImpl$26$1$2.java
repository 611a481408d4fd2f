package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class FacebookImpl$26$1$2 implements Runnable
{
  final FacebookImpl$26$1 completeListener;
  final int errorCode;

  FacebookImpl$26$1$2(FacebookImpl$26$1 param1, int paramInt)
  {
    this.completeListener = param1;
    this.errorCode = paramInt;
  }

  public void run()
  {
    // The service error code is carried in the FACEBOOK_DOMAIN result, so callers can tell service
    // errors apart.
    Result localResult = new Result("FACEBOOK_DOMAIN", this.errorCode, "Facebook service error:" + this.errorCode);
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(localResult, new ArrayList<String>());
  }
}
