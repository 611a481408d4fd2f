/*
 * Handles the reply to the /me/ids_for_business Graph request during automatic sign-in and reports
 * the outcome to the ChannelSignInListener, tagged with the impl's name. Checks run from the outer
 * reply inward: a null response, a reply with neither payload nor error, a Graph error, a missing
 * inner JSON object, a missing data key, no entry for this session's application id, and a JSON
 * parse failure each report a failure Result. Only an entry whose app id matches stores the
 * channel id and access token and reports success.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session.ChannelSignInListener;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AutoSignInBusinessIdCallback implements Request.Callback {
    final FacebookImpl impl;
    final ChannelSignInListener channelSignInListener;
    /**
     * Source of the application id that picks the matching entry, and of the access token saved on
     * success.
     */
    final Session session;
    final Activity activity;

    AutoSignInBusinessIdCallback(FacebookImpl impl, ChannelSignInListener channelSignInListener, Session session, Activity activity) {
        this.impl = impl;
        this.channelSignInListener = channelSignInListener;
        this.session = session;
        this.activity = activity;
    }

    /**
     * Called by the Facebook SDK with the completed request; each branch below ends by calling
     * onChannelSignIn.
     */
    public void onCompleted(Response response) {
        Log.d(FacebookImpl.TAG, "/me/ids_for_business callback " + response);
        if(null == response) {
            Log.d(FacebookImpl.TAG, "facebook autoSignIn fail");
            Result result = new Result(65538, "Facebook(/me/ids_for_business) response is null");
            this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
        } else {
            GraphObject graphObject = response.getGraphObject();
            FacebookRequestError error = response.getError();
            // With neither a payload nor an error there is nothing to act on, and the later
            // branches each dereference one of the two, so this case has to stop here.
            if(null == graphObject && null == error) {
                Log.d(FacebookImpl.TAG, "facebook autoSignIn fail");
                Result result = new Result(65538, "Facebook(/me/ids_for_business) GraphObject &  FacebookRequestError is null");
                this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
            } else {
                // An error wins even when a graph object is also present.
                if(null != error) {
                    // For Graph error code 190, which the log names an invalid token, the impl's
                    // channel logout runs with a null argument first; the failure below is
                    // reported in every error case.
                    if(190 == error.getErrorCode()) {
                        Log.v(FacebookImpl.TAG, "facebook errorCode is EC_INVALID_TOKEN(190). facebook logout");
                        this.impl.facebookChannelLogout(null);
                    }

                    Log.d(FacebookImpl.TAG, "facebook autoSignIn fail");
                    // response.getError() returns the same error held in error, and its toString
                    // text becomes the failure message.
                    Result result = new Result(65538, response.getError().toString());
                    this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
                } else {
                    JSONObject innerJSONObject = graphObject.getInnerJSONObject();
                    if(null == innerJSONObject) {
                        Log.d(FacebookImpl.TAG, "facebook autoSignIn fail");
                        Result result = new Result(65538, "Facebook(/me/ids_for_business) innerJSONObject is null");
                        this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
                    } else {
                        // Read once, then compared with the app.id string of every data entry in
                        // turn.
                        String applicationId = this.session.getApplicationId();

                        try {
                            // has() only checks that the key is present; getJSONArray still throws
                            // JSONException if data is not an array, which ends in the catch
                            // below.
                            if(innerJSONObject.has("data")) {
                                JSONArray dataArray = innerJSONObject.getJSONArray("data");

                                // find the business-scoped id that belongs to this application
                                for(int i = 0; i < dataArray.length(); ++i) {
                                    JSONObject entry = dataArray.getJSONObject(i);
                                    // An entry without an app object throws, so the whole scan
                                    // ends as a parse failure instead of skipping that entry.
                                    JSONObject app = entry.getJSONObject("app");
                                    // Example: with application id "123" and data
                                    // [{id:"A",app:{id:"999"}},{id:"B",app:{id:"123"}}], the first
                                    // entry is passed over and "B" becomes the channel id.
                                    if(applicationId.equals(app.getString("id"))) {
                                        String channelId = entry.getString("id");
                                        String accessToken = this.session.getAccessToken();
                                        StringBuffer buffer = (new StringBuffer()).append("Facebook\nchannelID : ").append(channelId);
                                        Log.d(FacebookImpl.TAG, buffer.toString());
                                        // The channel id and the session's current token are both
                                        // saved under the impl's name before success is reported
                                        // to the listener.
                                        ChannelDataManager.setConnectedChannelID(this.activity, this.impl.getName(), channelId);
                                        ChannelDataManager.setChannelToken(this.activity, this.impl.getName(), accessToken);
                                        Log.d(FacebookImpl.TAG, "facebook autoSignIn success");
                                        Result result = new Result(0, "Success");
                                        this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
                                        // Returning stops at the first match and skips the
                                        // not-found report after the loop.
                                        return;
                                    }
                                }

                                // Reached when data is present but empty or holds no entry for
                                // this application id.
                                Log.e(FacebookImpl.TAG, "Your application is not set \'Business API\'\ncheck \'App-Scoped User ID Sharing\'");
                                Result result = new Result(65538, "Your application is not set \'Business API\'\ncheck \'App-Scoped User ID Sharing\'");
                                this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
                            } else {
                                Log.e(FacebookImpl.TAG, "Facebook error \"data\" is empty");
                                Result result = new Result(65538, "Facebook error \"data\" is empty");
                                this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures get result 196613 instead of the 65538 used by the
                            // other failures, and carry the parser's own message.
                            Result result = new Result(196613, e.getMessage());
                            this.channelSignInListener.onChannelSignIn(result, this.impl.getName());
                        }

                    }
                }
            }
        }
    }
}
