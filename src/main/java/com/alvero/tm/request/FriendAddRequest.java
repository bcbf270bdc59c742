/*
 * Carries a friend-add request: the watch imei and user uid at top level, plus an AddPara payload
 * holding coopid, os, deviceToken, huid and himei. Callers fill each field through its setter and
 * attach the payload with setPara; the os field of the base class comes from Request's
 * constructor.
 */
package com.alvero.tm.request;

public class FriendAddRequest extends Request{
	private String imei;//手表id

	private String uid;//用户唯一ID

	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	// 参数
	private AddPara para;
	
	public void setPara(AddPara para) {
		this.para = para;
	}
	
	/**
	 * AddPara is a non-static inner class, so it must be built from an existing request, as
	 * request.new AddPara(); os starts as an empty string, the other four fields as null.
	 */
	public class AddPara{
		// 所属于哪个平台
        private String coopid;
        // 系统版本
        private String os = "";
        // 推送的Token
        private String deviceToken;
        // 用户登陆的Uid
        private String huid;
        // 手表的IMEI
        private String himei;

        // 手表的IMEI
        public void setHimei(String himei) {
            this.himei = himei;
        }
        // 用户登陆的UID
        public void setHuid(String huid) {
            this.huid = huid;
        }
        // 推送的Token
        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;

        }
        // 系统版本
		public void setOs(String os) {
			this.os = os;
		}
		// 所属于哪个平台
		public String getCoopid() {
			return coopid;
		}
		public void setCoopid(String coopid) {
			this.coopid = coopid;
		}
	}
}
