/*
 * Runnable that reports a null or unopened Facebook session to the invite listener with code
 * 196609 and an empty list, calling onInvite directly rather than going through facebookImpl.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.InviteFriendsListener;
import com.zalvovan.Result;

import java.util.ArrayList;

class InviteNoSessionReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final InviteFriendsListener inviteFriendsListener;

  InviteNoSessionReport(FacebookImpl facebookImpl, InviteFriendsListener inviteFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.inviteFriendsListener = inviteFriendsListener;
  }

  public void run()
  {
    Result result = new Result(196609, "Facebook session is null or not opened");
    this.inviteFriendsListener.onInvite(result, new ArrayList());
  }
}
