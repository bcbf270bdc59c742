/*
 * Mutable holder for the phone's own location fix. Latitude and longitude are doubles that read 0
 * until set, and the readable address stays null until set.
 */
package com.alvero.tm.bean;

/**
 * 手机自身的定位结果
 */
public class LocationBean {
	private double latitude;
	private double longitude;
	private String address;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
