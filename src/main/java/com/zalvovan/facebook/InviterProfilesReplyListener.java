/*
 * Handles the auth server reply to the profile lookup for inviter Facebook keys. Each player entry
 * becomes a FacebookProfile whose name comes from the map built from the apprequests senders.
 * Every outcome reaches the inviters listener on the thread that calls onReceive. An HTTP failure
 * passes through unchanged, while a non-200 resultCode or a parse failure gets its own Result with
 * a null list.
 */
package com.zalvovan.facebook;

import android.text.TextUtils;

import com.zalvovan.Facebook.FacebookProfile;
import com.zalvovan.Facebook.RequestInvitersListener;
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

class InviterProfilesReplyListener
  implements HttpAsyncTask.HttpAsyncTaskListener
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;
  /**
   * Maps Facebook id to display name, filled from the apprequests senders; ids missing here
   * produce profiles with a null name.
   */
  final Map facebookNameMap;

  InviterProfilesReplyListener(FacebookImpl facebookImpl, RequestInvitersListener requestInvitersListener, Map facebookNameMap)
  {
    this.facebookImpl = facebookImpl;
    this.requestInvitersListener = requestInvitersListener;
    this.facebookNameMap = facebookNameMap;
  }

  public void onReceive(Result httpResult, String responseText) {
    if (httpResult.isSuccess())
    {
      try
      {
        JSONObject reply = new JSONObject(responseText);

        // A missing resultCode becomes -1 and so counts as a server error. A missing resultMessage
        // throws and is reported as a parse error, even on 200.
        int resultCode = reply.optInt("resultCode", -1);
        String resultMessage = reply.getString("resultMessage");

        if (200 != resultCode)
        {
          Result result = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);

          this.requestInvitersListener.onReceived(result, null);
        }
        else
        {
          JSONObject resultData = reply.getJSONObject("resultData");
          // The count field is only logged; the profile list follows the players array instead.
          int count = resultData.optInt("count", -1);
          Log.v(FacebookImpl.TAG, "player count : " + count);

          JSONArray players = resultData.getJSONArray("players");
          List<FacebookProfile> facebookProfileList = new ArrayList<FacebookProfile>(players.length());
          int i = 0;

          while (i < players.length()) {
            JSONObject player = players.getJSONObject(i);
            String playerId = player.optString("playerId");
            String facebookKey = player.optString("facebookKey");

            // optString gives an empty string for an absent key, so entries lacking either id are
            // dropped. For example, three players with one missing playerId yield two profiles.
            if ((!TextUtils.isEmpty(playerId)) && (!TextUtils.isEmpty(facebookKey)))
            {
              String name = null;

              if (this.facebookNameMap.containsKey(facebookKey))
              {
                name = (String)this.facebookNameMap.get(facebookKey);
              }

              facebookProfileList.add(new FacebookProfile(playerId, facebookKey, name));
            }
            ++i;
          }
          Log.v(FacebookImpl.TAG, "facebookProfileList : " + facebookProfileList);

          ZalvovanLog.getInviterList(this.facebookImpl.getCode());

          Result result = new Result(0, "Success");
          this.requestInvitersListener.onReceived(result, facebookProfileList);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        Result result = new Result(196613, e.getMessage());

        this.requestInvitersListener.onReceived(result, null);
      }
    }
    else {
      this.requestInvitersListener.onReceived(httpResult, null);
    }
  }
}
