/*
 * Keeps pending transactions as one JSON array string under "query" in private SharedPreferences
 * "NMPayQueryData", each entry holding appid, tid, pid, data and an absolute expire time in ms.
 * Every operation loads the whole list, changes it in memory and rewrites it in full.
 * getTransactions both returns and deletes the first entry for an app id, and saveTransaction
 * calls it repeatedly to clear an app id before adding one record. isTransactions checks expiry
 * and deletes an expired entry on the spot. App ids match case-insensitively throughout.
 */
package net.zalvovan.m.billing.pluto.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	
	private static final String TAG = "DataManager";
	
	public static final String SETTING_FILENAME = "NMPayQueryData";
	public static final String TRANSACTIONS = "query";
	
	/**
	 * Opened once by createPreference and reused by every later call, whichever context they pass.
	 */
	private static SharedPreferences preference = null;
	
	public static void createPreference(Context context) {
		if (preference == null)
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * A null context does nothing. Otherwise the app id's old entries are removed, then one new
	 * record is added.
	 */
	public static void saveTransaction(Context context, String appid, long tid, String pid, String data, int expireMin) {
		if (context == null)
			return;
		
		createPreference(context);
		
		// drop every stored transaction for this app id
		while (getTransactions(context, appid) != null)	{
			// removing...
		}
		
		// Loaded after the removal loop so the list no longer holds entries for appid; null when
		// nothing is stored or the text fails to parse.
		List<String> transactions = loadTransactions(context);
		if (transactions == null)
			transactions = new ArrayList<String>();
		
		try	{
			JSONObject newTransaction = new JSONObject();
			newTransaction.put("appid", appid);
			newTransaction.put("tid", tid);
			newTransaction.put("pid", pid);
			newTransaction.put("data", data);
			
			long time = System.currentTimeMillis();
			// Cast to long before multiplying so large minute counts do not overflow int; e.g. 30
			// minutes adds 30*60*1000 = 1,800,000 ms to now.
			time += (long)expireMin*60*1000;
			newTransaction.put("expire", time);
			
			transactions.add(newTransaction.toString());
			Log.d(TAG, "save query : " + newTransaction.toString());
			
			saveTransactions(context, transactions);
		}
		catch (JSONException e)	{
			e.printStackTrace();
		}
	}
	
	/**
	 * For each item only its appid is used, and only the first stored entry with that appid,
	 * ignoring case, is removed.
	 */
	public static void removeTransactions(Context context, List<String> removeItems) {
		if (context == null)
			return;
		
		createPreference(context);
		
		List<String> list = loadTransactions(context);
		if (list == null || list.size() == 0)
			return;
		
		// An item that fails to parse is skipped and the rest are still processed.
		for (String item : removeItems)	{
			try	{
				JSONObject removeItem = new JSONObject(item);
				String appid = removeItem.getString("appid");
				
				for (String listItem : list) {
					JSONObject jsonListItem = new JSONObject(listItem);
					if (appid.equalsIgnoreCase(jsonListItem.getString("appid"))) {
						list.remove(listItem);
						Log.d(TAG, "remove query : " + listItem);
						// Leaving the loop right after list.remove keeps the for-each iterator
						// from stepping over a modified list.
						break;
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		saveTransactions(context, list);
	}
	
	/**
	 * Returns the first entry for appid as JSON text and deletes it from storage, or returns null.
	 * The list is rewritten even when nothing matched. appid must be non-null once entries exist.
	 */
	public static String getTransactions(Context context, String appid) {
		String resultData = null;
		
		if (context == null)
			return null;
		
		createPreference(context);
		
		List<String> list = loadTransactions(context);
		if (list == null || list.size() == 0)
			return null;
		
		try {
			for (String listItem : list) {
				JSONObject jsonListItem = new JSONObject(listItem);
				if (appid.equalsIgnoreCase(jsonListItem.getString("appid"))) {
					resultData = new JSONObject(listItem).toString();
					list.remove(listItem);
					
					Log.d(TAG, "get query : " + resultData);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		saveTransactions(context, list);
		
		return resultData;
	}
	
	/**
	 * True when the first entry for appid has not expired. An expired entry is removed and false
	 * is returned. expire is read for each entry before the appid check, so an entry lacking it
	 * ends the search with false.
	 */
	public static boolean isTransactions(Context context, String appid) {
		
		if (context == null)
			return false;
		
		createPreference(context);
		
		List<String> list = loadTransactions(context);
		if (list == null || list.size() == 0)
			return false;
		
		try {
			for (String listItem : list) {
				JSONObject jsonItem = new JSONObject(listItem);
				String appID = jsonItem.getString("appid");
				long expireTime = jsonItem.getLong("expire");
					
				if (appid.equalsIgnoreCase(appID)) {
					long curTime = System.currentTimeMillis();
					// Expired only when strictly past expire; the exact millisecond still counts
					// as valid.
					if (curTime > expireTime) {
						List<String> removeArray = new ArrayList<String>();
						removeArray.add(jsonItem.toString());
						// removeTransactions matches by appid, so this drops the first entry for
						// appid, which is the one just found.
						removeTransactions(context, removeArray);
						
						return false;
					}
					
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return false;
	}
	
	/**
	 * Null context or list does nothing. Entries that are not valid JSON objects are silently left
	 * out. commit writes synchronously.
	 */
	public static void saveTransactions(Context context, List<String> list) {
		if (context == null)
			return;
		
		if (list == null)
			return;
		
		createPreference(context);
		
		JSONArray array = new JSONArray();
		for (String listItem : list)	{
			try	{
				array.put(new JSONObject(listItem));
			}
			catch (JSONException e) { }
		}
		String listStr = array.toString();
		Log.d(TAG, "save list : " + listStr);
		
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putString(TRANSACTIONS, listStr);
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored or the stored text fails to parse, otherwise a new list
	 * of each object's JSON text, so callers handle null and empty alike.
	 */
	public static List<String> loadTransactions(Context context) {
		createPreference(context);
		
		List<String> list = null;
		String listStr = preference.getString(TRANSACTIONS, "");
		if (listStr.length() != 0) {
			try	{
				list = new ArrayList<String>();
				JSONArray array = new JSONArray(listStr);
				for( int i = 0; i < array.length(); i++)
					list.add(array.getJSONObject(i).toString());
				Log.d(TAG, "load list : " + list);
			}
			catch (JSONException e) {
				list = null;
			}
		}
		
		return list;
	}

}
