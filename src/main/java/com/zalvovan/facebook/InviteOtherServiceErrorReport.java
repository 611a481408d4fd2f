/*
 * Tells the invite listener of a Graph service error other than code 4201. It reuses the network
 * error result, so the Graph code itself is not passed on.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteOtherServiceErrorReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;

  InviteOtherServiceErrorReport(InviteDialogCompleteListener completeListener)
  {
    this.completeListener = completeListener;
  }

  public void run()
  {
    Result result = new Result(65539, "Facebook network Error");
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(result, new ArrayList<String>());
  }
}
