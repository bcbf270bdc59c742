/*
 * Carries a watch imei, the creator uid and a MsgPara payload attached through setPara.
 */
package com.alvero.tm.request;

public class MsgReadRequest extends Request {
	private String imei;//手表ID
	
	private String uid;//创建者UID
	
	private MsgPara para;
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setPara(MsgPara para) {
		this.para = para;
	}
	
	/**
	 * zt has no setter, so every MsgPara keeps the "1" set here; cmdid also starts at "1" unless
	 * setCmdid changes it.
	 */
	public class MsgPara{
		private String cmdid = "1";//1 为表态查询

		private String zt = "1";

		public void setCmdid(String cmdid) {
			this.cmdid = cmdid;
		}
	}
}
