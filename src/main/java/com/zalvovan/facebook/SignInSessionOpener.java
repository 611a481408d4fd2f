/*
 * Opens the active Facebook session from the activity, asking for the configured permissions plus
 * user_friends and email, and registers the given status callback to receive the session's state
 * changes.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Session;
import com.zalvovan.Facebook;
import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

class SignInSessionOpener
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final Activity activity;
  final Session.StatusCallback statusCallback;

  SignInSessionOpener(FacebookImpl facebookImpl, Activity activity, Session.StatusCallback statusCallback)
  {
    this.facebookImpl = facebookImpl;
    this.activity = activity;
    this.statusCallback = statusCallback;
  }

  public void run()
  {
    // "user_friends" and "email" are always requested in addition to the configured permissions
    List permissions = Facebook.facebookPermissions;
    // When a configured list exists, the two permissions are added to that list itself, so they
    // remain in Facebook.facebookPermissions for later sign-ins; the contains checks keep either
    // from appearing twice.
    if (permissions != null)
    {
      if (!permissions.contains("user_friends"))
        permissions.add("user_friends");
      else
        Log.v(FacebookImpl.TAG, "user_friends already included");
      if (!permissions.contains("email"))
        permissions.add("email");
      else
        Log.v(FacebookImpl.TAG, "email already included");
    }
    else
    {
      Log.v(FacebookImpl.TAG, "facebookPermissions is null");
      permissions = new ArrayList();
      permissions.add("user_friends");
      permissions.add("email");
    }
    Log.v(FacebookImpl.TAG, "permissions : " + permissions);
    // The true argument allows the login UI to be shown when no cached session can be opened.
    Session.openActiveSession(this.activity, true, permissions, this.statusCallback);
  }
}
