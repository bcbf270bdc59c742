/*
 * Mutable row holder for the file table: one voice or picture message with its watch, sender,
 * local path, timing and status flags, all kept as strings. No setter checks its input, so status
 * codes such as ifSent, ifRead and ifUp are stored exactly as given.
 */
package com.alvero.tm.bean;

/**
 * 表 file 的一条语音/图片记录
 */
public class MsgFile {
	private String uid;// 手表IMEI
	private String userName;
	private String fileName;// 文件名
	private String path;// 本地路径
	private String createTime;// 时间
	/**
	 * The spelling duartion matches the column of the same name in the file table's insert
	 * statements.
	 */
	private String duartion;// 语音秒数
	private String ifSent;// "1" 收到的语音, "2" 收到的图片
	private String ifRead;// "0" 未读
	/**
	 * SqlConfig also uses "0" for an upload still in progress.
	 */
	private String ifUp;// "1" 已上传, "2" 上传失败
	private String picUrl;// 发送人头像
	private String imgUrl;// 图片路径

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setDuartion(String duartion) {
		this.duartion = duartion;
	}

	public String getDuartion() {
		return duartion;
	}

	public void setIfSent(String ifSent) {
		this.ifSent = ifSent;
	}

	public String getIfSent() {
		return ifSent;
	}

	public void setIfRead(String ifRead) {
		this.ifRead = ifRead;
	}

	public String getIfRead() {
		return ifRead;
	}

	public void setIfUp(String ifUp) {
		this.ifUp = ifUp;
	}

	public String getIfUp() {
		return ifUp;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
