/*
 * Turns the Graph API /me response into a FacebookProfile for the signed-in player and posts the
 * outcome to the UI thread through the activity. The Facebook id and name come from the response,
 * while the player id is read from sessionImpl when the reply arrives, so the profile pairs the
 * Facebook account with the game session current at that moment.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Facebook.FacebookProfile;
import com.zalvovan.Facebook.RequestMyProfileListener;
import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;

class MyProfileCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final Activity activity;
  final RequestMyProfileListener requestMyProfileListener;
  final SessionImpl sessionImpl;

  MyProfileCallback(FacebookImpl facebookImpl, Activity activity, RequestMyProfileListener requestMyProfileListener, SessionImpl sessionImpl)
  {
    this.facebookImpl = facebookImpl;
    this.activity = activity;
    this.requestMyProfileListener = requestMyProfileListener;
    this.sessionImpl = sessionImpl;
  }

  public void onCompleted(Response response)
  {
    Log.d(FacebookImpl.TAG, "facebook /me callback" + response);
    if (response.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new MyProfileErrorReport(this, response));
      return;
    }
    JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
    // optString yields empty strings rather than throwing when id or name is absent, so a partial
    // response is still reported as success.
    String facebookId = innerJSONObject.optString("id");
    String name = innerJSONObject.optString("name");
    String playerId = this.sessionImpl.getPlayerID();
    FacebookProfile facebookProfile = new FacebookProfile(playerId, facebookId, name);
    this.activity.runOnUiThread(new MyProfileSuccessReport(this, facebookProfile));
  }
}
