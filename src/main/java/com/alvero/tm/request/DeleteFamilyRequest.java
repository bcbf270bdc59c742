/*
 * Carries four set-only strings for a delete request: the user's uid, the member's fuid, an imei
 * and a username; each stays null until its setter runs.
 */
package com.alvero.tm.request;

public class DeleteFamilyRequest extends Request{
	private String uid;//用户唯一ID

	private String fuid;//删除家庭成员

	private String imei;

	private String username;

	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setFuid(String fuid) {
		this.fuid = fuid;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
