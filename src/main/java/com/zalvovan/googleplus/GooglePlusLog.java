/*
 * Turns SDK data into platform log records. Each method fills a string-keyed map and hands it to
 * LogImpl's sendPlatformLog with a type constant and a fixed second argument of 1. playerStats
 * copies the Google Play Games player statistics together with the configured game code, and
 * sendNewVersion reports a kit name, a version and a game code.
 */
package com.zalvovan.googleplus;

import com.google.android.gms.games.stats.PlayerStats;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusLog {

	public static final int GOOGLE_PLUS = 1000;
	public static final int SDK_VERSION = 6;

	/**
	 * <pre>
	 * Player stats information
	 * 
	 * <b>parameter:</b> 
	 * PlayerStats stats (required)
	 * </pre>
	 */
	public static void playerStats(PlayerStats stats) {

		// stats must be non-null, because each getter below is called on it directly.
		Map<String, Object> logData = new HashMap<String, Object>();

		logData.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
		logData.put("AverageSessionLength", stats.getAverageSessionLength());
		logData.put("DaysSinceLastPlayed", stats.getDaysSinceLastPlayed());
		logData.put("ChurnProbability", stats.getChurnProbability());
		logData.put("NumberOfPurchases", stats.getNumberOfPurchases());
		logData.put("NumberOfSessions", stats.getNumberOfSessions());
		logData.put("SessionPercentile", stats.getSessionPercentile());
		logData.put("SpendPercentile", stats.getSpendPercentile());
		logData.put("SpendProbability", stats.getSpendProbability());

		// Sent under the GOOGLE_PLUS type, while sendNewVersion uses SDK_VERSION instead.
		LogImpl.getInstance().sendPlatformLog(GOOGLE_PLUS, 1, logData);
	}

	/**
	 * <pre>
	 * Version log
	 * 
	 * <b>parameter:</b> 
	 * String sdkName (required) - SDK name
	 * String version (required) - SDK version
	 * String gameCode (required) 
	 * </pre>
	 */
	public static void sendNewVersion(String sdkName, String version, String gameCode) {
		Map<String, Object> logData = new HashMap<String, Object>();
		logData.put("kitName", sdkName);
		logData.put("version", version);
		logData.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logData);
	}
}
