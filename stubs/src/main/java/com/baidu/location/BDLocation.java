// Stand-in for the Baidu SDK class BDLocation: one fix, read from the platform's LocationManager
// by LocationClient.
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

	/** The address of the place within 1000 m, else the province and city. */
	public String getAddrStr() {
		return addrStr;
	}

	/** The city of the nearest place. */
	public String getCity() {
		return city;
	}
}
