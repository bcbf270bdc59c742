/*
 * Serializable holder for a command envelope. It has four string fields, nodeId, userID, cmd and
 * id, plus a nested VoicePara that carries the command's parameters. Every member is a plain
 * accessor with no checks, so any field left unset is null.
 */
package com.alvero.tm.bean;

import java.io.Serializable;

public class PackJbean implements Serializable{

	private String nodeId;
	private String userID;
	private String cmd;
	private String id;
	private VoicePara para;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmd() {
		return cmd;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserID() {
		return userID;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setPara(VoicePara para) {
		this.para = para;
	}

	public VoicePara getPara() {
		return para;
	}

	/**
	 * VoicePara is a non-static inner class, so each instance holds a reference to an enclosing
	 * PackJbean and must be created through one, as in outer.new VoicePara(). Java serialization
	 * of a VoicePara also writes that enclosing instance.
	 */
	public class VoicePara implements Serializable{

		private String cmdID;// 增加语音信息的ID
		private String status;// 成功失败状态
		private String dateStr;// 当前信息的时间
		private String imei;// 手表的IMEI编号
		private String userID;// 此语音属于哪个用户
		/**
		 * The second value is kept as a String, so any arithmetic on it needs parsing first.
		 */
		private String second;// 获取语音的时常
		private String gxName;
		private String iconurl;

		public String getIconurl() {
			return iconurl;
		}

		public void setIconurl(String iconurl) {
			this.iconurl = iconurl;
		}

		/**
		 * Like picID further down, recmd and userName are declared between accessors but are
		 * ordinary fields of VoicePara.
		 */
		private String recmd;
		private String userName;

		public String getCmdID() {
			return cmdID;
		}

		public void setCmdID(String cmdID) {
			this.cmdID = cmdID;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getRecmd() {
			return recmd;
		}

		public void setRecmd(String recmd) {
			this.recmd = recmd;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}

		public String getUserID() {
			return userID;
		}

		public void setSecond(String second) {
			this.second = second;
		}

		public String getSecond() {
			return second;
		}

		private String picID;// 语音的ID文件名称

		public void setPicID(String picID) {
			this.picID = picID;
		}

		public String getPicID() {
			return picID;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserName() {
			return userName;
		}

		public void setGxName(String gxName) {
			this.gxName = gxName;
		}

		public String getGxName() {
			return gxName;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getImei() {
			return imei;
		}

		public void setDateStr(String dateStr) {
			this.dateStr = dateStr;
		}

		public String getDateStr() {
			return dateStr;
		}
	}
}
