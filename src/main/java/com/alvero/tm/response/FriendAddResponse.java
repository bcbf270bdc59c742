/*
 * Response to a friend-add call: top-level imei, mobile, watchname, icon and xb strings, plus an
 * AddPara holding uid, deviceToken, coopid and os. Every getter returns its field as stored, so
 * any field left unset comes back null.
 */
package com.alvero.tm.response;

public class FriendAddResponse extends Response{
	private String imei;

	private String mobile;

	private String watchname;
	
	private String icon;

	private String xb;
	
	private AddPara para;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public void setWatchname(String watchname) {
		this.watchname = watchname;
	}

	public String getWatchname() {
		return watchname;
	}

	public void setXb(String xb) {
		this.xb = xb;
	}

	public String getXb() {
		return xb;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getIcon() {
		return icon;
	}

	public void setPara(AddPara para) {
		this.para = para;
	}
	
	public AddPara getPara() {
		return para;
	}
	
	/**
	 * Non-static inner class, built as response.new AddPara(); coopid starts as an empty string,
	 * so getCoopid returns "" rather than null when unset, while uid, deviceToken and os stay
	 * null.
	 */
	public class AddPara{
		// 用户登陆的UID
		private String uid;
		
		// 推送的Token
		private String deviceToken;
		
		// 所属于哪个平台
        private String coopid = "";
		
		// 手机系统
		private String os;

		
		// 所属于哪个平台
        public String getCoopid() {
            return coopid;
        }
        
        public void setCoopid(String coopid) {
            this.coopid = coopid;
        }

		public void setUid(String uid) {
			this.uid = uid;
		}
		
		public String getUid() {
			return uid;
		}

		public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }
		public String getDeviceToken() {
			return deviceToken;
		}



		public void setOs(String os) {
			this.os = os;
		}

		public String getOs() {
			return os;
		}
	}
}
