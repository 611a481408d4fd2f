/*
 * Passes the success result and the ids read from the dialog's to[i] values to the invite
 * listener. The list is handed over exactly as the dialog listener built it and may be empty.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.List;

class InviteSuccessReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;
  final Result result;
  final List<String> invitedFacebookIDList;

  InviteSuccessReport(InviteDialogCompleteListener completeListener, Result result, List<String> invitedFacebookIDList)
  {
    this.completeListener = completeListener;
    this.result = result;
    this.invitedFacebookIDList = invitedFacebookIDList;
  }

  public void run()
  {
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(this.result, this.invitedFacebookIDList);
  }
}
