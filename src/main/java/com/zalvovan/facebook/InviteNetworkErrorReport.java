/*
 * Tells the invite listener that the dialog failed with an exception that was neither a cancel nor
 * a Graph service error, passing code 65539 and an empty id list.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import java.util.ArrayList;

class InviteNetworkErrorReport implements Runnable
{
  final InviteDialogCompleteListener completeListener;

  InviteNetworkErrorReport(InviteDialogCompleteListener completeListener)
  {
    this.completeListener = completeListener;
  }

  public void run()
  {
    Result result = new Result(65539, "Facebook network Error");
    this.completeListener.inviteTask.inviteFriendsListener.onInvite(result, new ArrayList<String>());
  }
}
