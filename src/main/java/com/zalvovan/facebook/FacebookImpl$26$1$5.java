package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.List;

class FacebookImpl$26$1$5 implements Runnable
{
  final FacebookImpl$26$1 completeListener;
  final Result result;
  final List<String> invitedFacebookIDList;

  FacebookImpl$26$1$5(FacebookImpl$26$1 param1, Result paramResult, List<String> paramList)
  {
    this.completeListener = param1;
    this.result = paramResult;
    this.invitedFacebookIDList = paramList;
  }

  public void run()
  {
    // Delivers Success with the parsed IDs; the list is empty when no to[n] keys came back.
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(this.result, this.invitedFacebookIDList);
  }
}
