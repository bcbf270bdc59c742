/*
 * Carries a device operation request: watch imei, operation, uid, mobile and functionid, all
 * set-only and null until set. Seventeen string constants are declared here, each equal to its own
 * name, such as "gpsOn" or "remote_shut".
 */
package com.alvero.tm.request;

public class OptRequest extends Request{
	/**
	 * setOperation takes any string, so these constants are not enforced; nothing in this class
	 * reads them.
	 */
	public static final String setTime = "setTime";
	public static final String delLog = "delLog";
	public static final String updLog = "updLog";
	public static final String callWifi = "callWifi";
	public static final String rst = "rst";
	public static final String reb = "reb";
	public static final String gpsOn = "gpsOn";
	public static final String gpsOff = "gpsOff";
	public static final String powerOff = "powerOff";
	public static final String CHF = "CHF";
	public static final String CLL = "CLL";
    public static final String remote_camera = "remote_camera";
    public static final String reconnect = "reconnect";
    public static final String dialback = "dialback";
	public static final String callPosi = "callPosi";
    public static final String photoUp = "photoUp";
    public static final String remote_shut = "remote_shut";

	private String imei;
	private String operation;
	private String uid;
	private String mobile;

	/**
	 * This setter sits above the functionid field it writes; field order in Java does not change
	 * behaviour.
	 */
	public void setFunctionid(String functionid) {
		this.functionid = functionid;
	}

	private String functionid;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
}
