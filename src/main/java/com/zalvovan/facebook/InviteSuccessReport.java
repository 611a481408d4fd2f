package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.List;

class InviteSuccessReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;
  final Result result;
  final List<String> invitedFacebookIDList;

  InviteSuccessReport(InviteDialogCompleteListener param1, Result paramResult, List<String> paramList)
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
