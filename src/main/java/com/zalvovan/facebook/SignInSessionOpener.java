package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Session;
import com.zalvovan.Facebook;
import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the active Facebook session with login UI allowed, asking for the configured permissions
 * plus "user_friends" and "email".
 */
class SignInSessionOpener
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final Activity activity;
  final Session.StatusCallback statusCallback;

  SignInSessionOpener(FacebookImpl paramFacebookImpl, Activity paramActivity, Session.StatusCallback paramStatusCallback)
  {
    this.facebookImpl = paramFacebookImpl;
    this.activity = paramActivity;
    this.statusCallback = paramStatusCallback;
  }

  public void run()
  {
    // "user_friends" and "email" are always requested in addition to the configured permissions
    List localList = Facebook.facebookPermissions;
    // The shared permission list is extended in place, so the additions persist across logins. The
    // contains checks keep it free of duplicates.
    if (localList != null)
    {
      if (!localList.contains("user_friends"))
        localList.add("user_friends");
      else
        Log.v(FacebookImpl.TAG, "user_friends already included");
      if (!localList.contains("email"))
        localList.add("email");
      else
        Log.v(FacebookImpl.TAG, "email already included");
    }
    else
    {
      Log.v(FacebookImpl.TAG, "facebookPermissions is null");
      // When no permissions are configured, only these two are requested.
      localList = new ArrayList();
      localList.add("user_friends");
      localList.add("email");
    }
    Log.v(FacebookImpl.TAG, "permissions : " + localList);
    Session.openActiveSession(this.activity, true, localList, this.statusCallback);
  }
}
