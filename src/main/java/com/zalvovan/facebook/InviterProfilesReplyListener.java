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

/**
 * Parses the server's inviter lookup into profiles. onReceived is called directly, not posted to
 * the UI thread, once per response.
 */
class InviterProfilesReplyListener
  implements HttpAsyncTask.HttpAsyncTaskListener
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;
  final Map facebookNameMap;

  InviterProfilesReplyListener(FacebookImpl paramFacebookImpl, RequestInvitersListener paramRequestInvitersListener, Map paramMap)
  {
    this.facebookImpl = paramFacebookImpl;
    this.requestInvitersListener = paramRequestInvitersListener;
    this.facebookNameMap = paramMap;
  }

  public void onReceive(Result paramResult, String paramString) {
    if (paramResult.isSuccess())
    {
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);

        // A missing resultCode reads as -1 and takes the error branch. A missing resultMessage
        // throws and lands in the JSON catch.
        int i = localJSONObject.optInt("resultCode", -1);
        String str1 = localJSONObject.getString("resultMessage");

        if (200 != i)
        {
          Result localResult = new Result(65538, "auth server error. resultCode : " + i + ", resultMessage : " + str1);

          this.requestInvitersListener.onReceived(localResult, null);
        }
        else
        {
          JSONObject localJSONObject1 = localJSONObject.getJSONObject("resultData");
          // The count is only logged; the list is built from the players array alone.
          int j = localJSONObject1.optInt("count", -1);
          Log.v(FacebookImpl.TAG, "player count : " + j);

          JSONArray localJSONArray = localJSONObject1.getJSONArray("players");
          List<FacebookProfile> localList = new ArrayList<FacebookProfile>(localJSONArray.length());
          int k = 0;

          while (k < localJSONArray.length()) {
            JSONObject localJSONObject2 = localJSONArray.getJSONObject(k);
            String str2 = localJSONObject2.optString("playerId");
            String str3 = localJSONObject2.optString("facebookKey");

            // Players lacking either playerId or facebookKey are skipped, so the list can be
            // shorter than the array.
            if ((!TextUtils.isEmpty(str2)) && (!TextUtils.isEmpty(str3)))
            {
              String str4 = null;

              // Names come from the Graph data gathered earlier; keys missing from the map get a
              // null name.
              if (this.facebookNameMap.containsKey(str3))
              {
                str4 = (String)this.facebookNameMap.get(str3);
              }

              localList.add(new FacebookProfile(str2, str3, str4));
            }
            ++k;
          }
          Log.v(FacebookImpl.TAG, "facebookProfileList : " + localList);

          ZalvovanLog.getInviterList(this.facebookImpl.getCode());

          Result localResult1 = new Result(0, "Success");
          this.requestInvitersListener.onReceived(localResult1, localList);
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        Result localResult2 = new Result(196613, localJSONException.getMessage());

        this.requestInvitersListener.onReceived(localResult2, null);
      }
    }
    else {
      // Transport failures are forwarded unchanged, with a null list.
      this.requestInvitersListener.onReceived(paramResult, null);
    }
  }
}
