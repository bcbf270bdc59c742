package com.alvero.tm.bean;

/**
 * 表 msg 的一条记录: 后台收到还未处理的消息
 */
public class MsgBean {
	private String message;// 消息内容 (JSON)
	private String msgType;// "tcpMsg" 或 "umMsg"
	private String time;// 存入时间, 删除时用作主键

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}
}
