/*
 * Turns the auth server's reply to a channel connection into one onConnect call, always with an
 * empty list. A transport failure passes its Result through unchanged. Otherwise resultCode 200
 * becomes success, any other code becomes 65538 with errorCode, resultCode and resultMessage in
 * the text, and unreadable JSON becomes 196613.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;
import com.zalvovan.Session.ConnectToChannelListener;
import com.zalvovan.network.HttpAsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SetChannelReplyListener implements HttpAsyncTask.HttpAsyncTaskListener {
    final ConnectToChannelListener connectToChannelListener;
    final FacebookImpl impl;

    SetChannelReplyListener(FacebookImpl impl, ConnectToChannelListener connectToChannelListener) {
        this.impl = impl;
        this.connectToChannelListener = connectToChannelListener;
    }

    public void onReceive(Result result, String resultData) {
        if (result.isSuccess()) {
            try {
                JSONObject jresult = new JSONObject(resultData);
                int resultCode = jresult.getInt("resultCode");
                String resultMessage = jresult.getString("resultMessage");
                // errorCode is read with getInt even on success, so a 200 reply without it takes
                // the parse-error path.
                int errorCode = jresult.getInt("errorCode");
                if (200 == resultCode) {
                    result = new Result(0, "Success");
                } else {
                    result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = new Result(196613, e.getMessage());
            }
        }
        // The listener is called with no null check, so it must be given.
        this.connectToChannelListener.onConnect(result, new ArrayList());
    }
}
