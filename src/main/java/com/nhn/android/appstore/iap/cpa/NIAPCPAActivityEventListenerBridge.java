/*
 * Parcelable with a static instance slot that writes nothing to a parcel and reports no special
 * contents; its CREATOR comes from a_2.
 */
package com.nhn.android.appstore.iap.cpa;

import android.os.Parcel;
import android.os.Parcelable;

public class NIAPCPAActivityEventListenerBridge implements Parcelable {
	static NIAPCPAActivityEventListenerBridge instance = null;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		
	}

	public static final Parcelable.Creator<NIAPCPAActivityEventListenerBridge> CREATOR = new a_2();

}
