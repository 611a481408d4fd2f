/*
 * Writes and clears WebView cookies through CookieManager and keeps CookieSyncManager syncing,
 * using a shared static flag. Each setter starts syncing if needed, builds a cookie string with a
 * URL-encoded value, path "/" and the given domain, stores it, and then forces a sync. Clearing
 * reads a domain's cookies and overwrites each one with an empty, already expired value before
 * purging expired entries.
 */
package com.zalvovan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class CookieHelper 
{
	private static final String TAG = "CookieHelper" ;
    /**
     * This is true between start and stop, so createInstance and startSync run only once until
     * stop is called.
     */
    private static boolean isStart = false;
    
    public static void start(Context context)
    {
    	if(true != isStart){
    		CookieSyncManager.createInstance(context).startSync();
    		isStart = true;
    	}
    }

    public static void stop()
    {
    	if(isStart){
    		CookieSyncManager.getInstance().stopSync() ;
    		isStart = false;
    	}
    }
    
    public static void setCookie(Context context, String url, String key, String value)
    {
    	if(context == null){
    		Log.e(TAG, "context is null") ;
    		return ;
    	}
    	
    	if(!isStart){
    		start(context) ;
    	} 
    	
    	try{
    		// Only the value is URL-encoded as UTF-8, so "a b" is stored as "a+b". The key goes in
    		// as given, and url serves as both the cookie URL and the domain attribute.
    		String strCookie = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), url) ;
    		CookieManager.getInstance().setCookie(url, strCookie) ;
    	}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

    	CookieSyncManager.getInstance().sync() ;    	
    }
    
    public static void setZalvovanCookies(Context context, Map<String, String> cookieMap)
    {
    	// The same map is written to six host names, bare and dot-prefixed. Each setCookies call
    	// also puts NS_Lang into the caller's map.
    	setCookies(context, "zalvovan.net", cookieMap);
    	setCookies(context, ".zalvovan.net", cookieMap);
    	setCookies(context, "zalvovan.com", cookieMap);
    	setCookies(context, ".zalvovan.com", cookieMap);
    	setCookies(context, "zalvovan.com.cn", cookieMap);
    	setCookies(context, ".zalvovan.com.cn", cookieMap);
    }

    public static void setCookies(Context context, String domain, Map<String, String> cookieMap)
    {
    	if(context == null){
    		Log.e(TAG, "context is null") ;
    		return ;
    	}
    	
    	if(!isStart){
    		start(context) ;
    	}

    	if(cookieMap == null){
    		cookieMap = new HashMap<String, String>();
    	}
    	
    	// language add
    	String language = Locale.getDefault().toString();
    	// The value is locale text such as "en_US", and it replaces any NS_Lang the caller
    	// supplied. A null map is swapped for a new one, so the language cookie is still written.
    	cookieMap.put("NS_Lang", language);
    	
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);
    	
    	Iterator<String> iterator = cookieMap.keySet().iterator() ;
    	while(iterator.hasNext()){
    		String key = iterator.next() ;
    		String value = cookieMap.get(key) ;
    		// Null or empty values become an empty string, so the cookie is written as "key=" and
    		// the null never reaches URLEncoder.
    		if(TextUtils.isEmpty(value)){
    			value = new String() ; 
    		}
    		
    		try{ 			
    			String strCookie = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), domain) ;
    			cookieManager.setCookie(domain, strCookie);
    		}catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
   	
    	}    	
    	CookieSyncManager.getInstance().sync() ;
    }
    
    public static void clearCookiesForDomain(Context context, String domain){
    	if(!isStart){
    		start(context) ;
    	}
    	CookieManager cookieManager = CookieManager.getInstance();
    	
    	String sCookies = cookieManager.getCookie(domain);
    	if(sCookies != null){
    		// A cookie string like "a=1; b=2" splits into "a=1" and " b=2", which gives the names
    		// "a" and "b" after trimming.
    		String[] cookies = sCookies.split(";");
    		for(String sCookie : cookies){
    			String[] sCookieList = sCookie.split("=");

    			String nameOfCookie;
    			if(sCookieList.length > 0){
    				nameOfCookie = sCookieList[0].trim();
    				// An empty value with an expiry in the past marks the cookie expired, and
    				// removeExpiredCookie then deletes it. When getCookie returns null, nothing
    				// changes and no sync happens.
    				cookieManager.setCookie(domain, nameOfCookie + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
    			}
    		}
    		
    		cookieManager.removeExpiredCookie();
    		CookieSyncManager.getInstance().sync() ;
    	}
    }
    
}
