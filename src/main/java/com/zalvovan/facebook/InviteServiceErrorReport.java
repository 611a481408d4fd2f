package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteServiceErrorReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;
  final int errorCode;

  InviteServiceErrorReport(InviteDialogCompleteListener param1, int paramInt)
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
