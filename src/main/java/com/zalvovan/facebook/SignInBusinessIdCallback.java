/*
 * Handles the /me/ids_for_business reply while connecting the channel. It picks the data entry
 * whose app id matches the session's application id and stores that id and the session token under
 * the impl's name. It then hands the id and the ConnectToChannelListener to ChannelManager for a
 * player-info request. If data holds no match, it falls back to FacebookImpl.requestFacebookMe;
 * every other failure reports a Result along with a new empty list.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session.ConnectToChannelListener;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.storage.ChannelDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SignInBusinessIdCallback implements Request.Callback {
    final FacebookImpl impl;
    final ConnectToChannelListener connectToChannelListener;
    final Session session;
    final Activity activity;

    SignInBusinessIdCallback(FacebookImpl impl, ConnectToChannelListener connectToChannelListener, Session session, Activity activity) {
        this.impl = impl;
        this.connectToChannelListener = connectToChannelListener;
        this.session = session;
        this.activity = activity;
    }

    public void onCompleted(Response response) {
        Log.d(FacebookImpl.TAG, "/me/ids_for_business callback " + response);
        // The three null checks share one result code and message, and each passes a new empty
        // ArrayList rather than null.
        if(null == response) {
            Result result = new Result(65538, "Facebook response is null");
            this.connectToChannelListener.onConnect(result, new ArrayList());
        } else {
            GraphObject graphObject = response.getGraphObject();
            // A Graph error with no payload also ends here; the error object itself is never read,
            // and no logout is done for any error code.
            if(null == graphObject) {
                Result result = new Result(65538, "Facebook response is null");
                this.connectToChannelListener.onConnect(result, new ArrayList());
            } else {
                JSONObject innerJSONObject = graphObject.getInnerJSONObject();
                if(null == innerJSONObject) {
                    Result result = new Result(65538, "Facebook response is null");
                    this.connectToChannelListener.onConnect(result, new ArrayList());
                } else {
                    String applicationId = this.session.getApplicationId();

                    try {
                        // If data is missing, control skips the return below and reaches the "data
                        // is empty" report.
                        if(innerJSONObject.has("data")) {
                            JSONArray dataArray = innerJSONObject.getJSONArray("data");
                            // Needed because a match leaves the loop with break rather than
                            // return, so the fallback must know whether one was found.
                            boolean found = false;

                            // find the business-scoped id that belongs to this application
                            for(int i = 0; i < dataArray.length(); ++i) {
                                JSONObject entry = dataArray.getJSONObject(i);
                                // An entry without an app object throws, so the scan ends in the
                                // JSONException report instead of skipping it.
                                JSONObject app = entry.getJSONObject("app");
                                if(applicationId.equals(app.getString("id"))) {
                                    found = true;
                                    String channelId = entry.getString("id");
                                    String accessToken = this.session.getAccessToken();
                                    StringBuffer buffer = (new StringBuffer()).append("Facebook\nchannelID : ").append(channelId);
                                    Log.d(FacebookImpl.TAG, buffer.toString());
                                    ChannelDataManager.setConnectedChannelID(this.activity, this.impl.getName(), channelId);
                                    ChannelDataManager.setChannelToken(this.activity, this.impl.getName(), accessToken);
                                    // On a match no Result is reported here; the id and token are
                                    // saved first, and the listener is handed to ChannelManager.
                                    ChannelManager.getInstance().requestPlayerInfoByChannelID(this.impl.getName(), channelId, this.connectToChannelListener);
                                    break;
                                }
                            }

                            // fall back to the plain /me id
                            if(!found) {
                                Log.e(FacebookImpl.TAG, "//////////////////////////////////////////////////////////////////////////////");
                                Log.e(FacebookImpl.TAG, "//                                  ERROR                                   //");
                                Log.e(FacebookImpl.TAG, "// Your application is not set \'Business API\'.                            //");
                                Log.e(FacebookImpl.TAG, "// Go to the Facebook developer center, check \'App-Scoped User ID Sharing\'. //");
                                Log.e(FacebookImpl.TAG, "//////////////////////////////////////////////////////////////////////////////");
                                // No matching entry, including an empty data array, falls back to
                                // the plain /me request with the same session and listener.
                                this.impl.requestFacebookMe(this.session, this.connectToChannelListener);
                            }

                            // Both the match and the fallback end here, so the report below runs
                            // only when data is absent.
                            return;
                        }

                        Result result = new Result(65538, "Facebook error \"data\" is empty");
                        this.connectToChannelListener.onConnect(result, new ArrayList());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the automatic sign-in path, the parse failure carries a fixed
                        // message instead of the exception's own text.
                        Result result = new Result(196613, "Fail to JSONException");
                        this.connectToChannelListener.onConnect(result, new ArrayList());
                    }

                }
            }
        }
    }
}
