/*
 * Carries a watch imei, the creator uid and an OfflineData payload holding cmdid and zt.
 */
package com.alvero.tm.request;

public class OfflineQueryRequest extends Request{
	private String imei;//手表ID
	
	private String uid;//创建者UID
	
	private OfflineData para;
	
	public void setPara(OfflineData para) {
		this.para = para;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * Fields are package-private with no defaults, so both are null until set; as a non-static
	 * inner class it is created from a request instance, as request.new OfflineData().
	 */
	public class OfflineData{
		// 指令ID
		String cmdid;
		// 请求区分
		String zt;
		public String getZt() {
			return zt;
		}
		public void setZt(String zt) {
			this.zt = zt;
		}
		// 指令ID
		public String getCmdid() {
			return cmdid;
		}
		public void setCmdid(String cmdid) {
			this.cmdid = cmdid;
		}
		
	}

}
