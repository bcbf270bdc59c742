/*
 * Mutable holder for six string fields: lon, lat, coodType, update, redius and addr. The
 * coordinates and radius are stored as text, so any arithmetic on them needs parsing first.
 */
package com.alvero.tm.bean;

public class PonintInfo {
	private String lon;
	private String lat;
	private String coodType;
	private String update;
	private String redius;
	private String addr;

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLon() {
		return lon;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLat() {
		return lat;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getUpdate() {
		return update;
	}

	public void setRedius(String redius) {
		this.redius = redius;
	}

	public String getRedius() {
		return redius;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAddr() {
		return addr;
	}

	public void setCoodType(String coodType) {
		this.coodType = coodType;
	}

	public String getCoodType() {
		return coodType;
	}
}
