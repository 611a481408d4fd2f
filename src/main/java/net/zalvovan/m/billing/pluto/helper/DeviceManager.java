/*
 * Gathers device and package facts for the billing code. getMacAddress reads the Wi-Fi MAC,
 * switching Wi-Fi on and polling when none is reported. generateDeviceKey turns that MAC into a
 * SHA-256 hex key. getDeviceInfo combines both with telephony, build and locale values. Two
 * separate tablet tests and package lookups round out the helpers.
 */
package net.zalvovan.m.billing.pluto.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceManager {
	/**
	 * Returns the Wi-Fi MAC address or null. If the first read is null or empty, it turns Wi-Fi on
	 * when it was off and polls every 100 ms for about 10 seconds, blocking the caller, then
	 * restores the off state.
	 */
	public static String getMacAddress( Context context ) {
		WifiManager wifiManager = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
		
		String macAddress = wifiManager.getConnectionInfo().getMacAddress();
		
		final long currentTime =  System.currentTimeMillis();
		
		boolean isWifiEnabled = true;
		if( macAddress == null || macAddress.equals("") )
		{
			// Remembered so Wi-Fi is switched back off only when this method turned it on.
			isWifiEnabled = wifiManager.isWifiEnabled();
			if( !isWifiEnabled )
			{
				wifiManager.setWifiEnabled( true );
			}
			
			while( macAddress == null || macAddress.equals("") )
			{
				macAddress = wifiManager.getConnectionInfo().getMacAddress();
				final long elapsed_time = System.currentTimeMillis() - currentTime;
				// Measured from before the first read, and checked after each read, so one last
				// read happens at the deadline.
				if( elapsed_time > 10000 )	// 최대 10 초 기다린다.
					break;
				
				SystemClock.sleep( 100 );
			}
			
			if( !isWifiEnabled )
			{
				wifiManager.setWifiEnabled( false );
			}
		}
		
		// An empty result becomes null, so callers need only test for null.
		if( macAddress == null )
			macAddress = null;
		else if( macAddress.equals("") )
			macAddress = null;
		
		return macAddress;
	}
	
	/**
	 * Null MAC throws NullPointerException and empty throws InvalidParameterException. A missing
	 * algorithm or charset returns null. Otherwise the result is 64 lowercase hex characters.
	 */
	public static String generateDeviceKey( Context context, String macAddress ) {
		if( macAddress == null )
		{
			throw new NullPointerException("'macAddress' is null. checking your parameter.");
		}
		else if( macAddress.equals("") )
		{
			throw new InvalidParameterException("'macAddress' is invalid. checking your parameter.");
		}
		
		// A fixed suffix is appended before hashing, so the key is not a plain hash of the MAC.
		final String encMacAddress = macAddress + "DEVICE_KEY_SALT_PLACEHOLDER";
		
		byte[] buffer;
		
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");

			buffer = md.digest( encMacAddress.getBytes("UTF-8") );
		}
		catch( NoSuchAlgorithmException e )
		{
			e.printStackTrace();
			return null;
		}
		catch( UnsupportedEncodingException e )
		{
			e.printStackTrace();
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		// Adding 256 forces three hex digits so substring(1) keeps any leading zero: byte 0x0a
		// gives 266, "10a", then "0a".
		for( int i = 0; i < buffer.length; ++i )
		{
			// two lowercase hex digits per byte
			sb.append( Integer.toString( (buffer[i] & 0xff) + 256, 16 ).substring(1) );
		}
		
		return sb.toString();
	}

	/**
	 * deviceKey is null when no MAC was found. This call may toggle Wi-Fi and block for about 10
	 * seconds through getMacAddress.
	 */
	public static DeviceInfo getDeviceInfo( Context context ) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
		
		final String macAddress = getMacAddress( context );
		final String deviceKey = ( macAddress != null ) ? generateDeviceKey( context, macAddress ) : null;
		final String firmwareVersion = telephonyManager.getDeviceSoftwareVersion();
		final String modelName = Build.MODEL;
		final String osVersion = Build.VERSION.RELEASE;
		final String simOperatorName = telephonyManager.getSimOperator();
		final String phoneNumber = telephonyManager.getLine1Number();
		
		DeviceInfo deviceInfo = new DeviceInfo();
		
		deviceInfo.setDeviceKey( deviceKey );
		deviceInfo.setFirmwareVersion( firmwareVersion );
		deviceInfo.setMacAddress( macAddress );
		deviceInfo.setModelName( modelName );
		deviceInfo.setOsVersion( osVersion );
		deviceInfo.setSimOperatorName( simOperatorName );
		deviceInfo.setPhoneNumber( phoneNumber );
		
		// The full locale string comes from the JVM default, while country and language come from
		// the resource configuration, so they can disagree if the default locale was changed.
		deviceInfo.setDeviceLocale( Locale.getDefault().toString() );
		deviceInfo.setDeviceContry( context.getResources().getConfiguration().locale.getCountry() );
		deviceInfo.setDeviceLanguage( context.getResources().getConfiguration().locale.getLanguage() );
		
		return deviceInfo;
	}
	
	public static boolean isTablet( Context context ) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
		
		if( telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE )// 선폰이 아닌 경우 -> 즉 Tab형일때
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// 일단 Tablet 여부 확인
	public static boolean isTabletDevice(Context activityContext) {
		// Tablet only when the screen is xlarge and density is mdpi, hdpi or xhdpi
		// (DENSITY_DEFAULT equals mdpi). Any other density, such as xxhdpi, gives false.
		boolean device_large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		if (device_large) {
			DisplayMetrics metrics = new DisplayMetrics();
			// Reached only for xlarge screens; a non-Activity context throws ClassCastException
			// here.
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null if getPackageName throws.
	 */
	public static String getPackageName(Context context) {
		
		String packageName = null;
		
		try	{
			packageName = context.getPackageName();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return packageName;
	}
	
	public static int getPackageVersionCode(Context context) {
		// Stays -1 when the package info lookup fails.
		int versionCode = -1;
		
		try {
			versionCode = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionCode;
		}
		catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	public static String getPackageVersionName(Context context) {
		// Kept only when the lookup fails; a manifest without versionName can still yield null.
		String versionName = "0.0";
		
		try {
			versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName;
		}
		catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		
		return versionName;
	}
}
