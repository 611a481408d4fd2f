/*
 * Handles the /me reply while connecting the channel. When the reply has an id, that id and the
 * session token are stored under the impl's name, and the id and listener are passed to
 * ChannelManager for a player-info request. A reply without an id reports 65538, and a parse
 * failure reports 196613, each with a new empty list.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session.ConnectToChannelListener;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.storage.ChannelDataManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SignInMeCallback implements Request.Callback {
    final FacebookImpl impl;
    final Session session;
    final Activity activity;
    final ConnectToChannelListener connectToChannelListener;

    SignInMeCallback(FacebookImpl impl, Session session, Activity activity, ConnectToChannelListener connectToChannelListener) {
        this.impl = impl;
        this.session = session;
        this.activity = activity;
        this.connectToChannelListener = connectToChannelListener;
    }

    public void onCompleted(Response response) {
        Log.d(FacebookImpl.TAG, "/me callback :" + response);
        // A reply without a graph object is swapped for an empty JSONObject, so a Graph error with
        // no payload takes the "id is empty" branch below.
        JSONObject innerJSONObject = response.getGraphObject() == null ? new JSONObject() : response.getGraphObject().getInnerJSONObject();

        try {
            // Only the top-level id field is read, and unlike the business-id path there is no
            // application id check.
            if(innerJSONObject.has("id")) {
                String channelId = innerJSONObject.getString("id");
                String accessToken = this.session.getAccessToken();
                ChannelDataManager.setConnectedChannelID(this.activity, this.impl.getName(), channelId);
                ChannelDataManager.setChannelToken(this.activity, this.impl.getName(), accessToken);
                // No Result is reported from here on success; the listener is handed to
                // ChannelManager after the id and token are saved.
                ChannelManager.getInstance().requestPlayerInfoByChannelID(this.impl.getName(), channelId, this.connectToChannelListener);
            } else {
                Result result = new Result(65538, "Facebook error \"id\" is empty");
                this.connectToChannelListener.onConnect(result, new ArrayList());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Result result = new Result(196613, "Fail to JSONException");
            this.connectToChannelListener.onConnect(result, new ArrayList());
        }

    }
}
