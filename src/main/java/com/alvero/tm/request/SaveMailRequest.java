/*
 * Carries six set-only strings for a save request: imei, uid, mobile, fnid, gxname and picid; any
 * left unset stays null, and os comes from Request's constructor.
 */
package com.alvero.tm.request;

public class SaveMailRequest extends Request{
	private String imei;//手表id
	
	private String uid;//用户唯一ID
	
	private String mobile;
	
	private String fnid;
	
	private String gxname;
	
	private String picid;
	
	public void setPicid(String picid) {
		this.picid = picid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setFnid(String fnid) {
		this.fnid = fnid;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

}
