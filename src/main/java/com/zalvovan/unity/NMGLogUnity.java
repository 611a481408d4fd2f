/*
 * Takes a game log event from Unity, turns its JSON-encoded detail object into a map, and hands
 * everything to Log.sendGameLog.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGLogUnity {
	private static final String TAG = NMGLogUnity.class.getSimpleName();
	
	/**
	 * If logDataJson is empty or fails to parse, the only trace is the printed stack trace, and
	 * the log is still sent with logData null.
	 */
	public static void nmg_log_sendGameLog(int logId, int detailId, String pcSeq, String logDataJson) {
		Log.i(TAG, "nmg_log_sendGameLog (logId: " + logId + ", detailId: " + detailId + ", pcSeq: " + pcSeq + ", logDataJson: " + logDataJson + ")");
		
		Map<String, Object> logData = null;
		if (!TextUtils.isEmpty(logDataJson)) {
			try {
				logData = Utils.toMap(new JSONObject(logDataJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.sendGameLog(logId, detailId, pcSeq, logData);
	}
}
