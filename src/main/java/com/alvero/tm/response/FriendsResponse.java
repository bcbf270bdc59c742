/*
 * Response holding a list of friend entries in para, each a FriendPara with watchname, mobile,
 * picid and imeifri strings.
 */
package com.alvero.tm.response;

import java.util.List;

public class FriendsResponse extends Response{

	private List<FriendPara> para;

	public void setPara(List<FriendPara> para) {
		this.para = para;
	}
	
	public List<FriendPara> getPara() {
		return para;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing FriendsResponse; every field is
	 * null until its setter runs.
	 */
	public class FriendPara{
		private String watchname;

		private String mobile;

		private String picid;

		private String imeifri;

		public String getPicid() {
			return picid;
		}

		public void setPicid(String picid) {
			this.picid = picid;
		}

		public void setImeifri(String imeifri) {
			this.imeifri = imeifri;
		}

		public String getImeifri() {
			return imeifri;
		}

		public void setWatchname(String watchname) {
			this.watchname = watchname;
		}

		public String getWatchname() {
			return watchname;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
