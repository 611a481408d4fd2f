/*
 * Exposes SDK diagnostics and a debug configuration switch to other apps through the insert() call
 * of a ContentProvider, leaving query, getType, update and delete as no-ops. insert() reads the
 * request's path, matches it without regard to case against the path constants, and sends it to
 * one helper. The "get" helpers build readable text, Base64-encode it and wrap it in a Uri, so a
 * caller must take the Uri's string form and decode it. The "set" and "reset" helpers return a
 * plain status Uri such as "Success" or a "Fail..." message, which is not encoded.
 */
package com.zalvovan.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.storage.ConfigurationDataManager;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

public class ZalvovanContentProvider extends ContentProvider {

	private String TAG = ZalvovanContentProvider.class.getSimpleName();
    /**
     * The request paths matched in insert(); a request with a path that matches none of them gets
     * null back.
     */
    private final String CONFIGURATION_RESET 	= "/configuration/reset";
    private final String CONFIGURATION_SET 		= "/configuration/set"; 
    private final String CONFIGURATION_GET 		= "/configuration/get";
    private final String SDKVERSION_GET    		= "/sdkVersion/get";
    private final String TRACELOG_GET			= "/traceLog/get";
    private final String TRACELOG_RESET			= "/traceLog/reset";
    
    @Override
	public boolean onCreate() {
		return false;
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}


	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Builds lines of key:value text: the SDK version and game code, then package name,
	 * versionCode and versionName. If the package lookup throws, those three lines are left out
	 * and the rest is still returned.
	 */
	private Uri makeSDKVersionUri() {

		Context context = getContext();

		StringBuilder versionInfo = new StringBuilder();
		versionInfo.append("netmarbles:").append(Configuration.getSDKVersion());
		versionInfo.append("\ngameCode:").append(Configuration.getGameCode());

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionInfo.append("\npackageName:").append(pInfo.packageName);
			versionInfo.append("\nversionCode:").append(String.valueOf(pInfo.versionCode));
			versionInfo.append("\nversionName:").append(String.valueOf(pInfo.versionName));
		} catch (Exception e) {
			System.out.println("versionName Fail - " + e.getMessage());
		}

		// IAP module is optional; its version is added only when present
		try {
			Class<?> cls = Class.forName("net.zalvovan.m.billing.raven.refer.IAP");
			Method method = cls.getDeclaredMethod("getVersion");
			String version = (String)method.invoke(null);
			versionInfo.append("\nIAP:").append(version);
		} catch (Exception e) {}


		Log.v(TAG, "sdk version : " + versionInfo);

		// Base64.DEFAULT wraps long output and adds a trailing newline, so the Uri string can
		// contain line breaks that the caller must strip or tolerate before decoding.
		String result = Base64.encodeToString(versionInfo.toString().getBytes(), Base64.DEFAULT);
		
		Uri uri = Uri.parse(result);
		return uri;
	}
	    
    /**
     * Turns a flat XML file into key=value lines. For example,
     * <properties><zone>real</zone><useLog>true</useLog></properties> gives
     * "zone=real\nuseLog=true": the root "properties" tag is skipped, and each other start tag
     * begins a new line with its name and "=".
     */
    private String loadXml(XmlPullParser parser) {        
        StringBuilder html = new StringBuilder();
        
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String tag_name = parser.getName();
                    // Only the first tag written skips the newline, so the output has no leading
                    // blank line.
                    if(!tag_name.equalsIgnoreCase("properties")){
                    	if(html.length() != 0) {
                    		html.append("\n");
                    	}
                        html.append(tag_name).append("=");
                    } 
                }else if(eventType == XmlPullParser.TEXT) {
                    // The text follows the "=" written for the tag just opened. Any whitespace
                    // text between tags that the parser reports is appended too.
                    html.append(parser.getText());
                } 
                eventType = parser.next();
            }               
        } catch (Exception e) {
            Log.w(TAG, "nmconfiguration.xml file parsing fail.");
            e.printStackTrace();
        }
        return html.toString();
    }
    
    /**
     * Reports the bundled configuration XML and then any stored custom configuration, each under
     * its own header line. The header is written even when the resource is missing, so the result
     * is never empty.
     */
    private Uri makeConfigurationUri() {
		Context context = getContext();
        StringBuilder html = new StringBuilder();
        html.append("at res/xml/nmconfiguration.xml").append("\n\n");

        Resources res = context.getResources();
        // getIdentifier returns 0 when no resource with that name and type exists in this package.
        int resID = res.getIdentifier("nmconfiguration", "xml", context.getPackageName());
        
        if(resID == 0) {
            Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
        }else{
            XmlResourceParser parser = res.getXml(resID);
            html.append(loadXml(parser));
            parser.close();
        }
        
        String customConfigurationdata = ConfigurationDataManager.getCustomConfiguration(context);
        if(!TextUtils.isEmpty(customConfigurationdata)) {
        	// Custom data is kept in query-string form, so "zone=dev&useLog=true" is shown as two
        	// lines: "zone=dev" and "useLog=true".
        	html.append("\n\nat custom configuration").append("\n\n").append(customConfigurationdata.replaceAll("&", "\n"));
        }
       
        String result = Base64.encodeToString(html.toString().getBytes(), Base64.DEFAULT);
        Uri uri = Uri.parse(result);
		
		return uri;
    }
    
    /**
     * Returns the stored trace log, Base64-encoded. If reading or encoding throws, the exception
     * message is encoded in its place, so the caller still gets decodable text.
     */
    private Uri getTraceLog() {
    	Uri uri = null;
    	try {
    		LogImpl logImpl = LogImpl.getInstance();
    		String traceLog = logImpl.readTraceLog(getContext());
    		String result = Base64.encodeToString(traceLog.getBytes(), Base64.DEFAULT);

    		uri = Uri.parse(result);
    	} catch (Exception e) {
    		e.printStackTrace();
    		String result = Base64.encodeToString(e.getMessage().getBytes(), Base64.DEFAULT);
    		uri = Uri.parse(result);
    	}

    	return uri;
    }
    
    
	private Uri resetTraceLog() {
    	LogImpl logImpl = LogImpl.getInstance();
    	// Writing null is how the stored trace log is cleared.
    	logImpl.writeTraceLog(getContext(), null);
    	Uri uri = Uri.parse("Success");
    	
    	return uri;
    }
    
    /**
     * data is the Uri's decoded query string. It is stored only if it contains all three of the
     * substrings "zone", "useLog" and "useTraceLog", for example
     * "zone=dev&useLog=true&useTraceLog=false". The check looks only for those words and does not
     * check their values.
     */
    private Uri setConfiguration(String data) {
    	Uri uri = null;
    	Log.v(TAG, "data : " + data);
    	if(TextUtils.isEmpty(data)) {
    		Log.w(TAG, "data is null or empty");
    		uri = Uri.parse("Fail. cause of data is null or empty");
    		return uri;
    	} else {
    		if(data.contains("zone") && data.contains("useLog") && data.contains("useTraceLog") ) {
    			ConfigurationDataManager.setCustomConfiguration(getContext(), data);
    			uri = Uri.parse("Success");
    		} else {
    			Log.w(TAG, "data is wrong : " + data);
    			// Failure replies are plain text carrying the rejected data, not Base64.
    			uri = Uri.parse("Fail. cause of data is wrong : " + data);
    		}
    	}
    	
    	return uri;
    }
    
    private Uri resetConfiguration() {
    	// Storing null drops the custom configuration, so the next configuration read shows only
    	// the bundled XML section.
    	ConfigurationDataManager.setCustomConfiguration(getContext(), null);
    	
    	Uri uri = Uri.parse("Success");
    	return uri;
    }
    
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		if (null == uri) {
			Log.w(TAG, "uri is null");
			return null;
		}
		
		String path = uri.getPath();
		Log.d(TAG, "path " + path);
		
		if(TextUtils.isEmpty(path)) {
			Log.w(TAG, "path is null or emphy");
			return null;
		}
		
		if (path.equalsIgnoreCase(SDKVERSION_GET)) {
			Log.v(TAG, "Request get sdkVersion");
			return makeSDKVersionUri();
		} else if (path.equalsIgnoreCase(CONFIGURATION_GET)) {
			Log.v(TAG, "Request get congifuration");
			return makeConfigurationUri();
		} else if (path.equalsIgnoreCase(TRACELOG_GET)) {
			Log.v(TAG, "Request get traceLog");
			return getTraceLog();
		} else if (path.equalsIgnoreCase(CONFIGURATION_RESET)) {
			Log.v(TAG, "Request congifuration reset");
			return resetConfiguration();
		} else if (path.equalsIgnoreCase(TRACELOG_RESET)) {
			Log.v(TAG, "Request traceLog reset");
			return resetTraceLog();
		} else if (path.equalsIgnoreCase(CONFIGURATION_SET)) {
			Log.v(TAG, "Request set congifuration");
			// Only the set request carries a payload, and it is taken from the query part of the
			// Uri.
			return setConfiguration(uri.getQuery());
		} 
		
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// -1 tells the caller that update and delete are not supported.
		return -1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return -1;
	}

}
