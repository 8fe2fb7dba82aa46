// Stand-in for the Baidu SDK class BDLocation: one fix, read from the platform's LocationManager
// and Geocoder by LocationClient.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;
	private final String city;

	BDLocation(double latitude, double longitude, float radius, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.city = city;
	}

	public float getRadius() {
		return radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Address line 0 from the Geocoder, or "" when there is none. */
	public String getAddrStr() {
		return addrStr;
	}

	/** Locality from the Geocoder, or "" when there is none. */
	public String getCity() {
		return city;
	}
}
