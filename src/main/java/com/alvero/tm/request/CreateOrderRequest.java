/*
 * Order parameters for a special number, trade-in or top-up, also used to query a package price.
 * It carries the watch ID, user ID, recipient details, product and package IDs, and the type flag.
 */
package com.alvero.tm.request;

/**
 * 下单 (靓号, 以旧换新, 充值), 也用于查询套餐价格
 */
public class CreateOrderRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String username;//收货人
	private String mobile;//联系电话
	private String address;//收货地址
	private String spid;//商品ID
	private String tcid;//套餐ID
	private String fl;//"0" 靓号, "1" 以旧换新

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * imei is the only field in this class with a getter.
	 */
	public String getImei() {
		return imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}
}
