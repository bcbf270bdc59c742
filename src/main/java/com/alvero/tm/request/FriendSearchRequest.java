/*
 * Holds a uid and a watch himei; it does not extend Request, so it carries no os field.
 */
package com.alvero.tm.request;

public class FriendSearchRequest{
	private String uid;//用户唯一ID

	private String himei;//手表id
	
	public void setHimei(String himei) {
		this.himei = himei;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
