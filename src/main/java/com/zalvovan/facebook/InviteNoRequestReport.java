/*
 * Tells the invite listener that the dialog ended without an error but with no request value,
 * reporting it as cancelled with an empty id list.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteNoRequestReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;

  InviteNoRequestReport(InviteDialogCompleteListener completeListener)
  {
    this.completeListener = completeListener;
  }

  public void run()
  {
    Result result = new Result(131073, "Request cancelled");
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(result, new ArrayList<String>());
  }
}
