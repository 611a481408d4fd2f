package com.zalvovan.facebook;

import com.zalvovan.Facebook.InviteFriendsListener;
import com.zalvovan.Result;

import java.util.ArrayList;

/**
 * Rejects the invite before sending because the message is null or empty. The listener gets an
 * empty list.
 */
class InviteEmptyMessageReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final InviteFriendsListener inviteFriendsListener;

  InviteEmptyMessageReport(FacebookImpl paramFacebookImpl, InviteFriendsListener paramInviteFriendsListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.inviteFriendsListener = paramInviteFriendsListener;
  }

  public void run()
  {
    Result localResult = new Result(196610, "message is null or empty");
    this.inviteFriendsListener.onInvite(localResult, new ArrayList());
  }
}
