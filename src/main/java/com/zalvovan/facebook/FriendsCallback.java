package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the "/me/friends" response. It collects unique friend ids with their names and hands
 * them on through access$600.
 */
class FriendsCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final Activity activity;
  final RequestFriendsListener requestFriendsListener;

  FriendsCallback(FacebookImpl paramFacebookImpl, Activity paramActivity, RequestFriendsListener paramRequestFriendsListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.activity = paramActivity;
    this.requestFriendsListener = paramRequestFriendsListener;
  }

  public void onCompleted(Response paramResponse)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/friends callback" + paramResponse);
    // A missing graph object is treated as an error: report it and stop before reading any JSON.
    if (paramResponse.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new FriendsErrorReport(this, paramResponse));
      return;
    }
    JSONObject localJSONObject = paramResponse.getGraphObject().getInnerJSONObject();
    try
    {
      // getJSONArray and getString throw if "data" or a friend's "id" is missing, which sends the
      // whole response to the parse-error path.
      JSONArray localJSONArray = localJSONObject.getJSONArray("data");
      List localList = new ArrayList();
      Map localMap = new HashMap();
      for (int i = 0; i < localJSONArray.length(); i++)
      {
        JSONObject friend = localJSONArray.getJSONObject(i);
        String facebookId = friend.getString("id");
        // Repeated ids are skipped, so each friend appears once and the first name seen is kept.
        if (!localList.contains(facebookId))
        {
          localList.add(facebookId);
          localMap.put(facebookId, friend.optString("name"));
        }
      }
      Log.v(FacebookImpl.TAG, "facebookIdList : " + localList);
      // With no friends, success is reported directly and the access$600 step is skipped.
      if (localList.size() == 0)
      {
        this.activity.runOnUiThread(new NoFriendsReport(this));
        return;
      }
      // The id list and the id-to-name map are passed on together. No UI-thread post happens on
      // this path.
      this.facebookImpl.requestProfiles(localList, localMap, this.requestFriendsListener);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      this.activity.runOnUiThread(new FriendsParseErrorReport(this, localJSONException));
    }
  }
}
