/*
 * Static helpers for debug logging, MD5 hex digests, reading application meta-data, and showing
 * simple dialogs and toasts. One static debug flag gates logging and also controls an in-memory
 * copy of every logged line.
 */
package net.zalvovan.m.billing.pluto.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {
	final static String TAG = "Utility";
	/**
	 * Off by default. Until setDebuggable(true) is called, logIAP neither logs nor buffers
	 * anything.
	 */
	private static boolean isDebuggable = false;
	private static StringBuffer logString = new StringBuffer();
	
	public static void logIAP(String tag, String msg) {
		if(isDebuggable){
			Log.i(tag, msg);
			// Each line is stored as "[tag] msg" followed by a newline. getLog returns everything
			// stored since the class was loaded.
			logString.append("[" + tag + "] " + msg);
			logString.append("\n");
		}
	}
	
	public static String getLog(){
		return logString.toString();
	}
	
	public static boolean getDebuggable(){
	    return isDebuggable;
	}
	
	public static void setDebuggable(boolean b){
		isDebuggable = b;
	}
	
	/**
	 * Returns the MD5 digest of the string's UTF-8 bytes as 32 lower-case hex characters. If
	 * either checked exception occurs, it returns an empty string; a null input throws.
	 */
	public static String generateMD5Encoding(String str) {
		String outStr = "";
		try {
			MessageDigest mdMd5 = MessageDigest.getInstance("MD5");
			byte[] digest = mdMd5.digest(str.getBytes("UTF-8"));
			
			StringBuilder builder = new StringBuilder(digest.length * 2);
	        for (byte b : digest) {
	            // The & 0xFF maps negative bytes into 0 to 255, so -1 becomes "ff".
	            // Integer.toHexString drops leading zeros, so values below 0x10 get a "0" prefix,
	            // and byte 0x0A becomes "0a" rather than "a".
	            if ((b & 0xFF) < 0x10) {
	            	builder.append("0");
	            }
	            builder.append(Integer.toHexString(b & 0xFF));
	        }
	        outStr = builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// do nothing.
		} catch (UnsupportedEncodingException e) {
			// do nothing.
		}

		return outStr;
	}
	
	/**
	 * Returns the string stored under the key in this application's manifest meta-data. It returns
	 * null when there is no meta-data bundle, when the key is missing or not a string, or when the
	 * package lookup fails.
	 */
	public static String getMetaData(Context context, final String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			
			Bundle metaData = ai.metaData;
			if(metaData != null){
				final String value = metaData.getString(key) ;
				return value;
			}
			
			Log.d(TAG, "metaData is null. Unable to get meta data for " + key);	
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Both buttons only dismiss the dialog, and nothing is reported back to the caller.
	 */
	public static void AlertYesNoContinue(final Context activity, String title, String message) {
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing.
					}
				}).setNegativeButton("No", null).show();
	}
	
	/**
	 * The OK button casts the context to Activity and finishes it, so the context passed in must
	 * be an Activity.
	 */
	public static void AlertExit(final Context activity, String title,
			String message) {
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((Activity) activity).finish();
					}
				}).show();
	}

	public static void AlertContinue(final Context activity, String title,
			String message) {
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing.
					}
				}).show();
	}

	/**
	 * Shows a cancelable dialog with only a message and no buttons, so the user dismisses it with
	 * the back key.
	 */
	public static void Alert(final Context activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setCancelable(true).show();
	}
	
	public static void showToast(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
