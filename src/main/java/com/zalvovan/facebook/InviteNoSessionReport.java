package com.zalvovan.facebook;

import com.zalvovan.Facebook.InviteFriendsListener;
import com.zalvovan.Result;

import java.util.ArrayList;

/**
 * Reports an invite failure when the Facebook session is null or not opened. An empty list is
 * passed, not null.
 */
class InviteNoSessionReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final InviteFriendsListener inviteFriendsListener;

  InviteNoSessionReport(FacebookImpl paramFacebookImpl, InviteFriendsListener paramInviteFriendsListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.inviteFriendsListener = paramInviteFriendsListener;
  }

  public void run()
  {
    Result localResult = new Result(196609, "Facebook session is null or not opened");
    this.inviteFriendsListener.onInvite(localResult, new ArrayList());
  }
}
