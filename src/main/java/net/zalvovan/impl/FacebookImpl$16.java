/*
 * Builds and shows a Facebook app-request dialog for the captured activity and session, with an
 * optional title, the given invite message and a filter that offers only friends who don't use the
 * app yet; the result goes to a completion listener that receives the activity and the invite
 * listener.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Session;
import com.facebook.widget.WebDialog$RequestsDialogBuilder;

import net.zalvovan.Facebook$InviteFriendsListener;

class FacebookImpl$16 implements Runnable {
  final /* synthetic */ FacebookImpl this$0;
  private final /* synthetic */ Activity val$activity;
  private final /* synthetic */ Facebook$InviteFriendsListener val$inviteFriendsListener;
  private final /* synthetic */ String val$inviteMessage;
  private final /* synthetic */ Session val$session;
  private final /* synthetic */ String val$title;
  
  FacebookImpl$16(FacebookImpl paramFacebookImpl, String paramString1, String paramString2, Activity paramActivity, Session paramSession, Facebook$InviteFriendsListener paramInviteFriendsListener) {
    this.this$0 = paramFacebookImpl;
    this.val$title = paramString1;
    this.val$inviteMessage = paramString2;
    this.val$activity = paramActivity;
    this.val$session = paramSession;
    this.val$inviteFriendsListener = paramInviteFriendsListener;
  }
  
  public void run() {
    Bundle bundle = new Bundle();
    // TextUtils.isEmpty is true for both null and "", so in either case no title key is added to
    // the bundle.
    if (!TextUtils.isEmpty(this.val$title))
      bundle.putString("title", this.val$title); 
    // Unlike the title, the message is stored without any check.
    bundle.putString("message", this.val$inviteMessage);
    bundle.putString("filters", "app_non_users");
    (new WebDialog$RequestsDialogBuilder(this.val$activity, this.val$session, bundle)).setOnCompleteListener(new FacebookImpl$16$1(this, this.val$activity, this.val$inviteFriendsListener)).build().show();
  }
}
