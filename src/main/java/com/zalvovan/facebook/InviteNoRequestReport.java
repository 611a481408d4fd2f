package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteNoRequestReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;

  InviteNoRequestReport(InviteDialogCompleteListener param1)
  {
    this.completeListener = param1;
  }

  public void run()
  {
    // Reached when there is neither an exception nor a "request" value; reported as cancelled.
    Result localResult = new Result(131073, "Request cancelled");
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(localResult, new ArrayList<String>());
  }
}
