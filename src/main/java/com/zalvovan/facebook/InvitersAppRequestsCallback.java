/*
 * First step of fetching inviters: reads the /me/apprequests listing and collects each distinct
 * sender id with its name. It hands them to FacebookImpl.requestProfiles, whose reply listener
 * finishes the report. An empty listing ends here with an empty success list, and parse failures
 * are reported as parse errors; both are posted to the activity's UI thread.
 */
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

class InvitersAppRequestsCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final RequestInvitersListener requestInvitersListener;
  final Activity activity;

  InvitersAppRequestsCallback(FacebookImpl facebookImpl, RequestInvitersListener requestInvitersListener, Activity activity)
  {
    this.facebookImpl = facebookImpl;
    this.requestInvitersListener = requestInvitersListener;
    this.activity = activity;
  }

  public void onCompleted(Response response)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/apprequests callback" + response);

    if (response.getGraphObject() == null)
    {
      // A missing graph object is reported at once on the callback's own thread, unlike the other
      // outcomes.
      Result result = new Result(65538, "facebook error" + response);

      this.requestInvitersListener.onReceived(result, null);
    }
    else
    {
      JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
      final List<String> inviterFacebbokIDList = new ArrayList<String>();
      final Map<String, String> facebookNameMap = new HashMap<String, String>();
      try
      {
        JSONArray requests = innerJSONObject.getJSONArray("data");

        int i = 0;

        while (i < requests.length()) {
          // Every request must carry a sender with an id; one without throws and fails the whole
          // listing.
          JSONObject sender = requests.getJSONObject(i).getJSONObject("from");

          String inviterId = sender.getString("id");

          // Senders are kept in first-seen order with duplicates dropped, so requests from A, B, A
          // give [A, B]. The first name seen for an id is kept, and a missing name becomes an
          // empty string.
          if (!inviterFacebbokIDList.contains(inviterId)) {
            inviterFacebbokIDList.add(inviterId);
            facebookNameMap.put(inviterId, sender.optString("name"));
          }

          ++i;
        }
        Log.v(FacebookImpl.TAG, "inviterFacebbokIDList : " + inviterFacebbokIDList);

        if (inviterFacebbokIDList.size() == 0)
        {
          this.activity.runOnUiThread(new NoInvitersReport(this));
        }
        else
        {
          this.facebookImpl.requestProfiles(inviterFacebbokIDList, facebookNameMap, this.requestInvitersListener);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();

        this.activity.runOnUiThread(new InvitersParseErrorReport(this, e));
      }
    }
  }
}
