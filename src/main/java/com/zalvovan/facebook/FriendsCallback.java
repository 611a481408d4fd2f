/*
 * Parses the Graph API friends list and either starts the profile lookup or reports an outcome to
 * the caller's listener. Failure reports and the empty-list success are posted to the UI thread
 * through the activity, while a non-empty list goes to facebookImpl.requestProfiles directly, on
 * whichever thread delivers this callback.
 */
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
 * them on through requestProfiles.
 */
class FriendsCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final Activity activity;
  final RequestFriendsListener requestFriendsListener;

  FriendsCallback(FacebookImpl facebookImpl, Activity activity, RequestFriendsListener requestFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.activity = activity;
    this.requestFriendsListener = requestFriendsListener;
  }

  public void onCompleted(Response response)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/friends callback" + response);
    // A missing graph object counts as a Facebook error, and FriendsErrorReport puts the whole
    // Response text in its message.
    if (response.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new FriendsErrorReport(this, response));
      return;
    }
    JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
    try
    {
      JSONArray friends = innerJSONObject.getJSONArray("data");
      List facebookIdList = new ArrayList();
      Map facebookNameMap = new HashMap();
      // Duplicate ids are skipped and the first name seen is kept, so ids 1, 2, 1 give the list
      // [1, 2].
      for (int i = 0; i < friends.length(); i++)
      {
        JSONObject friend = friends.getJSONObject(i);
        // getString throws when an entry has no id, sending the whole list to the parse-error
        // report, while a missing name becomes an empty string through optString.
        String facebookId = friend.getString("id");
        if (!facebookIdList.contains(facebookId))
        {
          facebookIdList.add(facebookId);
          facebookNameMap.put(facebookId, friend.optString("name"));
        }
      }
      Log.v(FacebookImpl.TAG, "facebookIdList : " + facebookIdList);
      // With no friends, success is reported directly and the requestProfiles step is skipped.
      if (facebookIdList.size() == 0)
      {
        this.activity.runOnUiThread(new NoFriendsReport(this));
        return;
      }
      this.facebookImpl.requestProfiles(facebookIdList, facebookNameMap, this.requestFriendsListener);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      this.activity.runOnUiThread(new FriendsParseErrorReport(this, e));
    }
  }
}
