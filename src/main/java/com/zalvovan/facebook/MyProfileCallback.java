package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Facebook.FacebookProfile;
import com.zalvovan.Facebook.RequestMyProfileListener;
import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;

/**
 * Every outcome of the "/me" request reaches the listener through activity.runOnUiThread.
 */
class MyProfileCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final Activity activity;
  final RequestMyProfileListener requestMyProfileListener;
  final SessionImpl sessionImpl;

  MyProfileCallback(FacebookImpl paramFacebookImpl, Activity paramActivity, RequestMyProfileListener paramRequestMyProfileListener, SessionImpl paramSessionImpl)
  {
    this.facebookImpl = paramFacebookImpl;
    this.activity = paramActivity;
    this.requestMyProfileListener = paramRequestMyProfileListener;
    this.sessionImpl = paramSessionImpl;
  }

  public void onCompleted(Response paramResponse)
  {
    Log.d(FacebookImpl.TAG, "facebook /me callback" + paramResponse);
    // A missing graph object is treated as an error response: report it and stop before reading
    // any JSON.
    if (paramResponse.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new MyProfileErrorReport(this, paramResponse));
      return;
    }
    JSONObject localJSONObject = paramResponse.getGraphObject().getInnerJSONObject();
    // optString yields "" instead of throwing when id or name is absent, so the profile may hold
    // empty fields.
    String facebookId = localJSONObject.optString("id");
    String name = localJSONObject.optString("name");
    // The profile pairs the Facebook id with the player id of the signed-in game session.
    String playerId = this.sessionImpl.getPlayerID();
    FacebookProfile localFacebookProfile = new FacebookProfile(playerId, facebookId, name);
    this.activity.runOnUiThread(new MyProfileSuccessReport(this, localFacebookProfile));
  }
}
