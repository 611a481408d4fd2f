/*
 * Sends notice-related platform logs through LogImpl, each a parameter map under a fixed category
 * and event number. Every event carries a game code, taken from Configuration except in
 * sendNewVersion, which is given its own. showNoticeView stores the open time in a static field,
 * and closeNoticeView subtracts it from the current time, so RemainTime is in milliseconds. It is
 * meaningful only when showNoticeView ran first; with no earlier call it equals the whole current
 * epoch time.
 */
package com.zalvovan.uiview.notice;

import android.annotation.SuppressLint;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class NoticeLog {
	public static final int SDK_VERSION = 6;
	/**
	 * Shared by every dialog, so a second showNoticeView before a close replaces the earlier start
	 * time.
	 */
	private static long noticeTime = 0;
	public static final int PROMOTION = 102;
	
	public static void showNoticeView() {
			noticeTime = System.currentTimeMillis();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void closeNoticeView() {
		long remainTime;
		
	    remainTime = System.currentTimeMillis() - noticeTime;
		
		Map<String, Object> logParamMap = new HashMap<String, Object>();
		logParamMap.put("RemainTime", remainTime);
		logParamMap.put("GameCode", Configuration.getGameCode());
		
		LogImpl.getInstance().sendPlatformLog(PROMOTION, 13, logParamMap);
	}
	
	public static void clickNoticeView(int notice_key) {
	    Map<String, Object> logParamMap = new HashMap<String, Object>();
	    logParamMap.put("NoticeKey", notice_key);
	    logParamMap.put("GameCode", Configuration.getGameCode());
	    
	    LogImpl.getInstance().sendPlatformLog(PROMOTION, 14, logParamMap);
	}
	
	public static void clickShoutCut(String runGameCode) {
	    Map<String, Object> logParamMap = new HashMap<String, Object>();
	    logParamMap.put("GameCode", Configuration.getGameCode());
	    logParamMap.put("RunGameCode", runGameCode);
	    
	    LogImpl.getInstance().sendPlatformLog(PROMOTION, 27, logParamMap);
	}
	
	public static void sendNewVersion(String kitName, String appVersion, String gameCode) {
        Map<String, Object> logParamMap = new HashMap<String, Object>();
        logParamMap.put("kitName", kitName);
        logParamMap.put("version", appVersion);
        logParamMap.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logParamMap);
	}
}
