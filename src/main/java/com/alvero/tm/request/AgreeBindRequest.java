/*
 * Holds the fields of a bind-agreement request: uid, uwid, gxname, picid and ztid strings plus an
 * AgreePara payload, each with a plain getter and setter and no checks, so unset fields stay null.
 * The implicit constructor calls Request's, which fills os.
 */
package com.alvero.tm.request;

import com.alvero.tm.bean.AgreePara;

public class AgreeBindRequest extends Request {
	private String uid;//创建者ID
	private String uwid;//产品唯一ID
	private String gxname;//创建者的亲属称呼
	private String picid;//该用户同意之后，该产品使用头像的编号，例如为001
	private String ztid;//唯一标识
	private AgreePara para;

	public void setZtid(String ztid) {
		this.ztid = ztid;
	}
	public String getZtid() {
		return ztid;
	}
	
	public void setGxname(String gxname) {
		this.gxname = gxname;
	}
	public String getGxname() {
		return gxname;
	}
	
	public void setUwid(String uwid) {
		this.uwid = uwid;
	}
	public String getUwid() {
		return uwid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUid() {
		return uid;
	}
	
	public void setPicid(String picid) {
		this.picid = picid;
	}
	public String getPicid() {
		return picid;
	}
	
	public void setPara(AgreePara para) {
		this.para = para;
	}
	public AgreePara getPara() {
		return para;
	}
	
}
