package com.zalvovan.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.zalvovan.Facebook.InviteFriendsListener;

/**
 * Opens the friend-invite requests dialog; its outcome reaches inviteFriendsListener through the
 * completion listener.
 */
class InviteDialogOpener implements Runnable
{
  final FacebookImpl facebookImpl;
  final String title;
  final String inviteMessage;
  final Activity activity;
  final Session session;
  final InviteFriendsListener inviteFriendsListener;

  InviteDialogOpener(FacebookImpl paramFacebookImpl, String paramString1, String paramString2, Activity paramActivity, Session paramSession, InviteFriendsListener paramInviteFriendsListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.title = paramString1;
    this.inviteMessage = paramString2;
    this.activity = paramActivity;
    this.session = paramSession;
    this.inviteFriendsListener = paramInviteFriendsListener;
  }

  public void run()
  {
    Bundle localBundle = new Bundle();

    // A null or empty title is left out of the bundle rather than sent as an empty value.
    if (!TextUtils.isEmpty(this.title))
    {
      localBundle.putString("title", this.title);
    }

    localBundle.putString("message", this.inviteMessage);

    // Limits the selectable friends to those not yet using the app.
    localBundle.putString("filters", "app_non_users");

    new WebDialog.RequestsDialogBuilder(this.activity, this.session, localBundle).setOnCompleteListener(new InviteDialogCompleteListener(this)).build()
    .show();
  }
}
