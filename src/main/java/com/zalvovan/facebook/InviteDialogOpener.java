/*
 * Builds and shows the Facebook requests web dialog for the given session. Its completion goes to
 * an InviteDialogCompleteListener, which reads the activity and the invite listener back from this
 * object. Because run shows a dialog, it belongs on the activity's UI thread.
 */
package com.zalvovan.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.zalvovan.Facebook.InviteFriendsListener;

class InviteDialogOpener implements Runnable
{
  final FacebookImpl facebookImpl;
  final String title;
  final String inviteMessage;
  final Activity activity;
  final Session session;
  final InviteFriendsListener inviteFriendsListener;

  InviteDialogOpener(FacebookImpl facebookImpl, String title, String inviteMessage, Activity activity, Session session, InviteFriendsListener inviteFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.title = title;
    this.inviteMessage = inviteMessage;
    this.activity = activity;
    this.session = session;
    this.inviteFriendsListener = inviteFriendsListener;
  }

  public void run()
  {
    Bundle parameters = new Bundle();

    // The title is optional and sent only when non-empty. The message is always sent, even if
    // null, and the app_non_users filter limits the recipient choice to friends who are not app
    // users.
    if (!TextUtils.isEmpty(this.title))
    {
      parameters.putString("title", this.title);
    }

    parameters.putString("message", this.inviteMessage);

    parameters.putString("filters", "app_non_users");

    new WebDialog.RequestsDialogBuilder(this.activity, this.session, parameters).setOnCompleteListener(new InviteDialogCompleteListener(this)).build()
    .show();
  }
}
