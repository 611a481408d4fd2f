/*
 * Handles the HTTP reply of an inviter lookup in the delete-inviters flow and decides the next
 * step. A failed transfer, a non-200 resultCode in the JSON body, or unreadable JSON each end the
 * flow with an error report posted to the UI thread. A player list with no facebookKey entries
 * ends it with a success report. Otherwise the collected keys go to the impl's requestAppRequests
 * with the same listener. Reports are posted only when a listener was given, because each report
 * calls it directly.
 */
package com.zalvovan.facebook;

import android.app.Activity;

import com.zalvovan.Facebook.DeleteInvitersListener;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteInvitersReplyListener implements HttpAsyncTask.HttpAsyncTaskListener {
    final Activity activity;
    final DeleteInvitersListener deleteInvitersListener;
    final FacebookImpl impl;

    DeleteInvitersReplyListener(FacebookImpl impl, DeleteInvitersListener deleteInvitersListener, Activity activity) {
        this.impl = impl;
        this.deleteInvitersListener = deleteInvitersListener;
        this.activity = activity;
    }

    public void onReceive(Result result, String resultData) {
        if (result.isSuccess()) {
            try {
                JSONObject jresult = new JSONObject(resultData);
                // A missing resultCode becomes -1, which is not 200 and so takes the server-error
                // path; a missing resultMessage throws instead and takes the parse-error path.
                int resultCode = jresult.optInt("resultCode", -1);
                String resultMessage = jresult.getString("resultMessage");
                if (200 != resultCode) {
                    if (this.deleteInvitersListener != null) {
                        this.activity.runOnUiThread(new DeleteInvitersServerErrorReport(this, resultCode, resultMessage));
                        return;
                    }
                    return;
                }
                JSONObject jresultData = jresult.getJSONObject("resultData");
                // count is only logged; the loop below walks the array's own length, not this
                // value.
                int count = jresultData.optInt("count", -1);
                Log.v(FacebookImpl.TAG, "player count : " + count);
                JSONArray jgamePlayers = jresultData.getJSONArray("players");
                List<String> facebookKeyList = new ArrayList();
                int i = 0;
                while (i < jgamePlayers.length()) {
                    JSONObject jgamePlayer = jgamePlayers.getJSONObject(i);
                    // Players without a facebookKey are skipped, so three players of whom one has
                    // a key give a one-item list.
                    if (jgamePlayer.has("facebookKey")) {
                        facebookKeyList.add(jgamePlayer.getString("facebookKey"));
                    }
                    i++;
                }
                Log.v(FacebookImpl.TAG, "facebookKeyList : " + facebookKeyList);
                if (facebookKeyList.size() == 0) {
                    // This log call comes before the listener check, so it runs even when no
                    // listener was given.
                    ZalvovanLog.deleteInviters(this.impl.getCode());
                    if (this.deleteInvitersListener != null) {
                        this.activity.runOnUiThread(new DeleteInvitersNoKeysReport(this));
                        return;
                    }
                    return;
                }
                // The listener goes on unchanged, so that later step reports to the same caller.
                this.impl.requestAppRequests(facebookKeyList, this.deleteInvitersListener);
            } catch (JSONException e) {
                e.printStackTrace();
                if (this.deleteInvitersListener != null) {
                    this.activity.runOnUiThread(new DeleteInvitersReplyParseErrorReport(this, e));
                }
            }
        } else if (this.deleteInvitersListener != null) {
            this.activity.runOnUiThread(new DeleteInvitersHttpErrorReport(this, result));
        }
    }
}
