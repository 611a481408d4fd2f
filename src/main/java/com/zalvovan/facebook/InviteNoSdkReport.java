/*
 * Runnable that reports a missing Facebook SDK to the invite listener with code 196611; unlike the
 * friend variant it calls the listener directly and passes an empty list.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.InviteFriendsListener;
import com.zalvovan.Result;

import java.util.ArrayList;

class InviteNoSdkReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final InviteFriendsListener inviteFriendsListener;

  InviteNoSdkReport(FacebookImpl facebookImpl, InviteFriendsListener inviteFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.inviteFriendsListener = inviteFriendsListener;
  }

  public void run()
  {
    Result result = new Result(196611, "Facebook SDK not found");
    this.inviteFriendsListener.onInvite(result, new ArrayList());
  }
}
