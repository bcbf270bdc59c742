/*
 * Carries a user ID and two password strings, pwd1 and pwd2, for a password change; nothing in
 * this class compares or checks them.
 */
package com.alvero.tm.request;

public class EditPwdRequest extends Request{
	private String uid;//用户唯一ID

	private String pwd1;
	
	private String pwd2;
	
	public void setPwd2(String pwd2) {
		this.pwd2 = pwd2;
	}
	public void setPwd1(String pwd1) {
		this.pwd1 = pwd1;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
