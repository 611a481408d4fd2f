/*
 * Parses the auth server's reply to a friend-profile lookup and builds a list of FacebookProfile
 * objects, each pairing a player id and Facebook key with a friend name looked up in
 * facebookNameMap. Every outcome ends in a call to facebookImpl.responseRequestFriends with the
 * same requestFriendsListener: an HTTP failure, a non-200 result code, a JSON error, or success
 * with the built list.
 */
package com.zalvovan.facebook;

import android.text.TextUtils;

import com.zalvovan.Facebook.FacebookProfile;
import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendProfilesReplyListener
  implements HttpAsyncTask.HttpAsyncTaskListener
{
  final FacebookImpl facebookImpl;
  final RequestFriendsListener requestFriendsListener;
  final Map facebookNameMap;

  FriendProfilesReplyListener(FacebookImpl facebookImpl, RequestFriendsListener requestFriendsListener, Map facebookNameMap)
  {
    this.facebookImpl = facebookImpl;
    this.requestFriendsListener = requestFriendsListener;
    this.facebookNameMap = facebookNameMap;
  }

  public void onReceive(Result httpResult, String responseText)
  {
    if (httpResult.isSuccess())
    {
      try
      {
        JSONObject reply = new JSONObject(responseText);
        // A missing resultCode becomes -1, fails the 200 check and is reported as a server error,
        // while a missing resultMessage makes getString throw and lands in the JSONException
        // branch instead.
        int resultCode = reply.optInt("resultCode", -1);
        String resultMessage = reply.getString("resultMessage");
        if (200 != resultCode)
        {
          Result result = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
          this.facebookImpl.responseRequestFriends(this.requestFriendsListener, result, null);
        }
        else
        {
          JSONObject resultData = reply.getJSONObject("resultData");
          // count is only logged; the size reported later comes from the players actually
          // accepted.
          int count = resultData.optInt("count", -1);
          Log.v(FacebookImpl.TAG, "player count : " + count);
          JSONArray players = resultData.getJSONArray("players");
          List facebookProfileList = new ArrayList();
          for (int i = 0; i < players.length(); i++)
          {
            JSONObject player = players.getJSONObject(i);
            String playerId = player.optString("playerId");
            String facebookKey = player.optString("facebookKey");
            // Entries lacking either id are dropped, so 3 players with one empty facebookKey yield
            // 2 profiles.
            if ((!TextUtils.isEmpty(playerId)) && (!TextUtils.isEmpty(facebookKey)))
            {
              String name = null;
              // Keys absent from the map give a profile with a null name.
              if (this.facebookNameMap.containsKey(facebookKey))
                name = (String)this.facebookNameMap.get(facebookKey);
              facebookProfileList.add(new FacebookProfile(playerId, facebookKey, name));
            }
          }
          Log.v(FacebookImpl.TAG, "facebookProfileList : " + facebookProfileList);
          ZalvovanLog.getBuddyList(facebookProfileList.size(), 0, this.facebookImpl.getCode());
          Result result = new Result(0, "Success");
          this.facebookImpl.responseRequestFriends(this.requestFriendsListener, result, facebookProfileList);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        Result result = new Result(196613, e.getMessage());
        this.facebookImpl.responseRequestFriends(this.requestFriendsListener, result, null);
      }
    }
    else
    {
      // HTTP failures pass the original Result through unchanged.
      this.facebookImpl.responseRequestFriends(this.requestFriendsListener, httpResult, null);
    }
  }
}
