/*
 * Static helpers that pull an auth code out of an SMS body, format the device phone number with
 * dashes, and label the device as phone or tablet.
 */
package net.zalvovan.m.billing.pluto.impl;

import android.content.Context;

import net.zalvovan.m.billing.pluto.helper.DeviceManager;
import net.zalvovan.m.billing.pluto.helper.Utility;

public class NMDeviceInfo {

	@SuppressWarnings("unused")
	private static final String TAG = "NMDeviceInfo";

	public static String mobileAuthNumber(String smsBody) {
		String authCode = "";

		// smsBody : [Sender] Authorization code is [12345]
		try {
			// For "[Sender] Authorization code is [12345]" the split on '[' gives "", "Sender]
			// Authorization code is " and "12345]", and the third piece cut at ']' is "12345";
			// fewer than two '[' or a null body throws and "" is returned.
			authCode = smsBody.split("\\[")[2].split("\\]")[0];
			Utility.logIAP(TAG, "deliver authCoder : " + authCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return authCode;
	}
	
	public static String mobilePhoneNumber(Context context) {
		String retNumber = "";
		String phoneNumber = DeviceManager.getDeviceInfo(context).getPhoneNumber();

		Utility.logIAP(TAG, "phone number : " + phoneNumber);

		// 010-1234-5678
		if (phoneNumber != null && phoneNumber.length() > 0) {
			try {
				// convert phone number to domestic format
				if (phoneNumber.contains("+")) {
					// For "+821012345678" the first three characters are dropped and "0" added,
					// giving "01012345678"; that is 11 characters, so the result is
					// "010-1234-5678", while a 10-character number becomes 3-3-4.
					phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
				}
				// more than 10 digits: 3-4-4, otherwise 3-3-4
				retNumber = phoneNumber.substring(0, 3) + "-";
				if (phoneNumber.length() > 10) {
					retNumber += phoneNumber.substring(3, 7) + "-";
				} else {
					retNumber += phoneNumber.substring(3, 6) + "-";
				}
				retNumber += phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
				Utility.logIAP(TAG, "deliver phoneNumber : " + retNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A missing or empty number returns null, whereas a formatting exception above returns
			// "".
			retNumber = null;
		}

		return retNumber;
	}
	
	public static String mobileDeviceType(Context context) {
		String deviceType = "phone";
		
		// "tablet" is returned only when both DeviceManager checks agree; otherwise the default
		// "phone" stands.
		if (DeviceManager.isTabletDevice(context)) {
			if (DeviceManager.isTablet(context)) {
				deviceType = "tablet";
			} else {
				deviceType = "phone";
			}
		}
		
		return deviceType;
	}
}
