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

/**
 * Deletes the app requests sent by the given inviters. It lists /me/apprequests, matches each
 * sender against facebookKeyList, then deletes the matching request IDs in one batch.
 */
class DeleteInvitersAppRequestsCallback
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  final DeleteInvitersListener deleteInvitersListener;
  final Activity activity;
  final List facebookKeyList;
  final Session session;

  DeleteInvitersAppRequestsCallback(FacebookImpl paramFacebookImpl, DeleteInvitersListener paramDeleteInvitersListener, Activity paramActivity, List paramList, Session paramSession)
  {
    this.facebookImpl = paramFacebookImpl;
    this.deleteInvitersListener = paramDeleteInvitersListener;
    this.activity = paramActivity;
    this.facebookKeyList = paramList;
    this.session = paramSession;
  }

  public void onCompleted(Response paramResponse)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/apprequests callback " + paramResponse);

    if (paramResponse.getGraphObject() == null)
    {
      // The listener is optional; every report checks it for null first.
      if (this.deleteInvitersListener != null)
        this.activity.runOnUiThread(new DeleteInvitersAppRequestsErrorReport(this, paramResponse));
    } else {
      JSONObject localJSONObject = paramResponse.getGraphObject().getInnerJSONObject();
      try
      {
        JSONArray localJSONArray = localJSONObject.getJSONArray("data");

        List<String> localList = new ArrayList<String>();

        // collect the ids of requests sent by the given inviters
        for (int i = 0; i < localJSONArray.length(); ++i) {
          JSONObject localJSONObject1 = localJSONArray.getJSONObject(i);

          JSONObject localJSONObject2 = localJSONObject1.optJSONObject("from");
          if (localJSONObject2 == null) {
            continue;
          }

          String str1 = localJSONObject2.getString("id");

          if (this.facebookKeyList.contains(str1)) {
            String str2 = localJSONObject1.getString("id");
            // Request IDs are kept unique, so each request is deleted at most once.
            if (!localList.contains(str2)) {
              localList.add(str2);
            }
          }
        }
        Log.v(FacebookImpl.TAG, "count : " + localList.size() + ", idList : " + localList);

        // Finding no matching requests still counts as success and is logged like a deletion.
        if (localList.size() == 0)
        {
          ZalvovanLog.deleteInviters(this.facebookImpl.getCode());

          if (this.deleteInvitersListener != null)
            this.activity.runOnUiThread(new DeleteInvitersNoAppRequestsReport(this));
        }
        else {
          RequestBatch localRequestBatch = new RequestBatch();

          // The same seconds-to-milliseconds conversion as the listing request.
          localRequestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);

          for (String str3 : localList)
          {
            // Each request is deleted by its own ID as the Graph path; its callback only logs.
            Request localRequest = new Request(this.session, str3, null, HttpMethod.DELETE, new AppRequestDeleteCallback(this, str3));

            localRequestBatch.add(localRequest);
          }
          localRequestBatch.executeAsync();

          ZalvovanLog.deleteInviters(this.facebookImpl.getCode());

          if (this.deleteInvitersListener != null)
            this.activity.runOnUiThread(new DeleteInvitersSuccessReport(this));
        }
      }
      catch (JSONException localJSONException)
      {
        // A malformed listing stops here before any delete is sent.
        localJSONException.printStackTrace();

        if (this.deleteInvitersListener != null)
          this.activity.runOnUiThread(new DeleteInvitersAppRequestsParseErrorReport(this, localJSONException));
      }
    }
  }
}
