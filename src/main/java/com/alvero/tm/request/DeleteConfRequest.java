/*
 * Carries the user ID and a wcid for a delete request; both are set-only and stay null until set.
 */
package com.alvero.tm.request;

public class DeleteConfRequest extends Request{
	private String uid;//用户唯一ID
	private String wcid;

	public void setWcid(String wcid) {
		this.wcid = wcid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
