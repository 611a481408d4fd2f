/*
 * Tells the invite listener of a Graph service error, keeping the Graph code as the code of a
 * FACEBOOK_DOMAIN result. The dialog listener creates this report only for code 4201.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteServiceErrorReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;
  final int errorCode;

  InviteServiceErrorReport(InviteDialogCompleteListener completeListener, int errorCode)
  {
    this.completeListener = completeListener;
    this.errorCode = errorCode;
  }

  public void run()
  {
    Result result = new Result("FACEBOOK_DOMAIN", this.errorCode, "Facebook service error:" + this.errorCode);
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(result, new ArrayList<String>());
  }
}
