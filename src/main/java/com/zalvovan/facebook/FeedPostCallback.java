/*
 * Request callback for the /me/feed post that turns the Graph API response into exactly one report
 * on the UI thread: an error report when there is no graph object, a success report when the
 * object carries an id, and a parse-error report when it does not.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Facebook.PostStatusUpdateListener;
import com.zalvovan.Log;
import com.zalvovan.log.ZalvovanLog;

import org.json.JSONException;
import org.json.JSONObject;

class FeedPostCallback implements Request.Callback {
    final Activity activity;
    final PostStatusUpdateListener postFeedListener;
    final FacebookImpl impl;

    FeedPostCallback(FacebookImpl impl, Activity activity, PostStatusUpdateListener postStatusUpdateListener) {
        this.impl = impl;
        this.activity = activity;
        this.postFeedListener = postStatusUpdateListener;
    }

    public void onCompleted(Response response) {
        Log.d(FacebookImpl.TAG, "facebook /me/feed callback " + response);
        // With no graph object there is nothing to read, so the whole response's string form goes
        // into the error report.
        if (response.getGraphObject() == null) {
            this.activity.runOnUiThread(new FeedPostErrorReport(this, response));
            return;
        }
        JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
        Log.d(FacebookImpl.TAG, graphResponse.toString());
        try {
            // getString throws when id is absent, which skips the logging and success steps and
            // sends the parse-error report instead.
            Log.d(FacebookImpl.TAG, "id : " + graphResponse.getString("id"));
            ZalvovanLog.postStory(this.impl.getCode());
            this.activity.runOnUiThread(new FeedPostSuccessReport(this));
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.runOnUiThread(new FeedPostParseErrorReport(this, e));
        }
    }
}
