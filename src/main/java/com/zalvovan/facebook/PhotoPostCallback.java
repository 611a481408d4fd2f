/*
 * Handles the reply to the photo post. A reply without a graph object becomes an error report. A
 * reply whose JSON carries an id records a story post in ZalvovanLog and reports success, and one
 * without an id becomes a parse-error report. Each outcome reaches the PostPhotoListener through a
 * runnable posted to the activity's UI thread.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.zalvovan.Facebook.PostPhotoListener;
import com.zalvovan.Log;
import com.zalvovan.log.ZalvovanLog;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoPostCallback implements Request.Callback {
    final FacebookImpl impl;
    final Activity activity;
    final PostPhotoListener postPhotoListener;

    PhotoPostCallback(FacebookImpl impl, Activity activity, PostPhotoListener postPhotoListener) {
        this.impl = impl;
        this.activity = activity;
        this.postPhotoListener = postPhotoListener;
    }

    public void onCompleted(Response response) {
        Log.d(FacebookImpl.TAG, "facebook /me/photos callback " + response);
        if(response.getGraphObject() == null) {
            this.activity.runOnUiThread(new PhotoPostErrorReport(this, response));
        } else {
            JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
            Log.d(FacebookImpl.TAG, innerJSONObject.toString());

            try {
                // getString throws JSONException when id is absent, so the story log and the
                // success report run only for a reply that carries an id.
                String id = innerJSONObject.getString("id");
                Log.d(FacebookImpl.TAG, "id : " + id);
                ZalvovanLog.postStory(this.impl.getCode());
                this.activity.runOnUiThread(new PhotoPostSuccessReport(this));
            } catch (JSONException e) {
                e.printStackTrace();
                this.activity.runOnUiThread(new PhotoPostParseErrorReport(this, e));
            }

        }
    }
}
