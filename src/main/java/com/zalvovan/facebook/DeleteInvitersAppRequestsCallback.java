/*
 * Receives the /me/apprequests listing and deletes every pending app request sent by one of the
 * given Facebook keys. The matching request ids go into one async Graph batch of DELETE calls,
 * each logged by its own AppRequestDeleteCallback. The listener is told of success as soon as that
 * batch is started, not when the deletions finish. Each listener report is posted to the
 * activity's UI thread, and none is made when the listener is null.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.zalvovan.Configuration;
import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Log;
import com.zalvovan.log.ZalvovanLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteInvitersAppRequestsCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final DeleteInvitersListener deleteInvitersListener;
  final Activity activity;
  /**
   * Facebook user ids of the inviters whose requests are to be removed; each sender id is matched
   * against them with equals.
   */
  final List facebookKeyList;
  final Session session;

  DeleteInvitersAppRequestsCallback(FacebookImpl facebookImpl, DeleteInvitersListener deleteInvitersListener, Activity activity, List facebookKeyList, Session session)
  {
    this.facebookImpl = facebookImpl;
    this.deleteInvitersListener = deleteInvitersListener;
    this.activity = activity;
    this.facebookKeyList = facebookKeyList;
    this.session = session;
  }

  public void onCompleted(Response response)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/apprequests callback " + response);

    // A response without a graph object is reported with the whole response text.
    if (response.getGraphObject() == null)
    {
      if (this.deleteInvitersListener != null)
        this.activity.runOnUiThread(new DeleteInvitersAppRequestsErrorReport(this, response));
    } else {
      JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
      try
      {
        JSONArray requests = innerJSONObject.getJSONArray("data");

        List<String> idList = new ArrayList<String>();

        // collect the ids of requests sent by the given inviters
        for (int i = 0; i < requests.length(); ++i) {
          JSONObject request = requests.getJSONObject(i);

          // Requests with no sender object are skipped rather than failing the parse. A sender
          // without an id still throws and ends in the parse error report.
          JSONObject sender = request.optJSONObject("from");
          if (sender == null) {
            continue;
          }

          String inviterId = sender.getString("id");

          if (this.facebookKeyList.contains(inviterId)) {
            String requestId = request.getString("id");
            if (!idList.contains(requestId)) {
              idList.add(requestId);
            }
          }
        }
        Log.v(FacebookImpl.TAG, "count : " + idList.size() + ", idList : " + idList);

        // An empty match still counts as success and is logged to ZalvovanLog the same way as a
        // real deletion.
        if (idList.size() == 0)
        {
          ZalvovanLog.deleteInviters(this.facebookImpl.getCode());

          if (this.deleteInvitersListener != null)
            this.activity.runOnUiThread(new DeleteInvitersNoAppRequestsReport(this));
        }
        else {
          RequestBatch batch = new RequestBatch();

          // The configured timeout is in seconds and the batch takes milliseconds, so a setting of
          // 10 becomes 10000.
          batch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);

          for (String requestId : idList)
          {
            Request deleteRequest = new Request(this.session, requestId, null, HttpMethod.DELETE, new AppRequestDeleteCallback(this, requestId));

            batch.add(deleteRequest);
          }
          batch.executeAsync();

          ZalvovanLog.deleteInviters(this.facebookImpl.getCode());

          if (this.deleteInvitersListener != null)
            this.activity.runOnUiThread(new DeleteInvitersSuccessReport(this));
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();

        if (this.deleteInvitersListener != null)
          this.activity.runOnUiThread(new DeleteInvitersAppRequestsParseErrorReport(this, e));
      }
    }
  }
}
