/*
 * Runnable that rejects an invite whose message is null or empty with code 196610, passing an
 * empty list instead of null so the listener gets a list it can iterate without a null check.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.InviteFriendsListener;
import com.zalvovan.Result;

import java.util.ArrayList;

class InviteEmptyMessageReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final InviteFriendsListener inviteFriendsListener;

  InviteEmptyMessageReport(FacebookImpl facebookImpl, InviteFriendsListener inviteFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.inviteFriendsListener = inviteFriendsListener;
  }

  public void run()
  {
    Result result = new Result(196610, "message is null or empty");
    this.inviteFriendsListener.onInvite(result, new ArrayList());
  }
}
