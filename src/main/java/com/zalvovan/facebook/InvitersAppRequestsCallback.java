package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Facebook.RequestInvitersListener;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the /me/apprequests response: collects unique inviter IDs with their names, then hands
 * both on for the server lookup.
 */
class InvitersAppRequestsCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;
  final Activity activity;

  InvitersAppRequestsCallback(FacebookImpl paramFacebookImpl, RequestInvitersListener paramRequestInvitersListener, Activity paramActivity)
  {
    this.facebookImpl = paramFacebookImpl;
    this.requestInvitersListener = paramRequestInvitersListener;
    this.activity = paramActivity;
  }

  public void onCompleted(Response paramResponse)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/apprequests callback" + paramResponse);

    // No graph object means the Graph call failed; this branch calls the listener directly, while
    // the others go through the UI thread.
    if (paramResponse.getGraphObject() == null)
    {
      Result localResult1 = new Result(65538, "facebook error" + paramResponse);

      this.requestInvitersListener.onReceived(localResult1, null);
    }
    else
    {
      JSONObject localJSONObject = paramResponse.getGraphObject().getInnerJSONObject();
      final List<String> inviterFacebbokIDList = new ArrayList<String>();
      final Map<String, String> facebookNameMap = new HashMap<String, String>();
      try
      {
        JSONArray localJSONArray = localJSONObject.getJSONArray("data");

        int i = 0;

        while (i < localJSONArray.length()) {
          JSONObject localJSONObject1 = localJSONArray.getJSONObject(i).getJSONObject("from");

          String str = localJSONObject1.getString("id");

          // Several requests from one inviter count once, keeping the first name: senders A, B, A
          // give [A, B].
          if (!inviterFacebbokIDList.contains(str)) {
            inviterFacebbokIDList.add(str);
            facebookNameMap.put(str, localJSONObject1.optString("name"));
          }

          ++i;
        }
        Log.v(FacebookImpl.TAG, "inviterFacebbokIDList : " + inviterFacebbokIDList);

        // Having no pending requests is a success with an empty list, not an error.
        if (inviterFacebbokIDList.size() == 0)
        {
          this.activity.runOnUiThread(new NoInvitersReport(this));
        }
        else
        {
          this.facebookImpl.requestProfiles(inviterFacebbokIDList, facebookNameMap, this.requestInvitersListener);
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();

        this.activity.runOnUiThread(new InvitersParseErrorReport(this, localJSONException));
      }
    }
  }
}
