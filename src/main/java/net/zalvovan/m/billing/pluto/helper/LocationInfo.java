package net.zalvovan.m.billing.pluto.helper;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

public class LocationInfo {
	private LocationManager mLocationManager;
	private String mProvider;
	private List<Address> addresses;
	private Geocoder mGeocoder;
	private Address address;

	private String contryName;
	private String contryCode;
	private String stateCode;

	protected void setContryName(String contryName) {
		this.contryName = contryName;
	}

	protected void setContryCode(String contryCode) {
		this.contryCode = contryCode;
	}

	protected void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getContryName() {
		return this.contryName;
	}

	public String getContryCode() {
		return this.contryCode;
	}

	public String getStateCode() {
		return this.stateCode;
	}

	/**
	 * 현재 위치를 검색합니다.
	 *
	 * @param context
	 *            위치를 검색하려는 화면에 대한 context
	 */
	public void getLocation(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mProvider = LocationManager.NETWORK_PROVIDER;
		} else {
			mProvider = LocationManager.GPS_PROVIDER;
		}

		// This line sets the provider that is actually used: the best match among enabled
		// providers for the criteria below.
		mProvider = mLocationManager.getBestProvider(setCriteria(), true);
		// This is null when no provider is enabled or the provider has no fix yet. In that case no
		// fields are set, and the getters return null or values from an earlier call.
		Location location = (mProvider != null) ? mLocationManager.getLastKnownLocation(mProvider) : null;

		// 주소를 알아낸다.
		mGeocoder = new Geocoder(context);
		getFromLocation(location);

	}

	private Criteria setCriteria() {
		Criteria criteria = new Criteria();
		// Criteria.ACCURACY_FINE 또는 Criteria.ACCURACY_COARSE
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		// Criteria.POWER_LOW, Criteria.POWER_MEDIUM 또는 Criteria.POWER_HIGH
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		return criteria;
	}

	/**
	 * Geocoder 통해서 주소를 알아옵니다..
	 *
	 * @param location
	 *            Geocoder 검색해야하는 위도경도
	 */
	private void getFromLocation(Location location) {
		if (location != null) {
			try {
				// Asks for up to 5 addresses but uses only the first.
				addresses = mGeocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 5);

				// An empty result leaves the country and state fields unchanged.
				if (addresses.size() > 0) {
					address = addresses.get(0);

					// 국가 정보 설정
					setContryName(address.getCountryName());
					setContryCode(address.getCountryCode());
					setStateCode(address.getAdminArea());

					addresses.clear();
					addresses = null;
					address = null;
				}
			} catch (IOException e) {
				// A geocoder failure is only logged, and the fields keep their earlier values.
				e.printStackTrace();
			}
		}
	}
}
