/*
 * Runnable that tells the invite listener, reached through outer's inviteTask, that the request
 * was cancelled, with code 131073 and an empty list rather than null.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteCanceledReport
  implements Runnable
{
  final InviteDialogCompleteListener outer;

  InviteCanceledReport(InviteDialogCompleteListener outer)
  {
    this.outer = outer;
  }

  public void run()
  {
    Result result = new Result(131073, "Request cancelled");
    this.outer.inviteTask.inviteFriendsListener.onInvite(result, new ArrayList<String>());
  }
}
