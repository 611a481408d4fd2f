package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteNetworkErrorReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;

  InviteNetworkErrorReport(InviteDialogCompleteListener param1)
  {
    this.completeListener = param1;
  }

  public void run()
  {
    // Exceptions that are neither a cancel nor a service error share the network-error result.
    Result localResult = new Result(65539, "Facebook network Error");
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(localResult, new ArrayList<String>());
  }
}
