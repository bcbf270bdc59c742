package com.alvero.tm.config;

/**
 * sqlite.DatabaseAdapter 使用的语句, 表结构见 sqlite.DatabaseHelper
 * file.uid 存手表IMEI, msg.userName 存手表IMEI
 * ifUp: "0" 上传中, "1" 已上传, "2" 上传失败; ifRead: "0" 未读, "1" 已读
 */
public class SqlConfig {

	/**
	 * 语音记录, execSQL 绑定参数: uid, userName, fileName, path, createTime, duartion, ifSent, ifRead, ifUp, picUrl
	 */
	public static final String SQL_CREATE_V = "insert into file(uid,userName,fileName,path,createTime,duartion,ifSent,ifRead,ifUp,picUrl) values(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 图片记录, execSQL 绑定参数: uid, userName, fileName, path, createTime, duartion, ifSent, ifRead, ifUp, imgUrl
	 */
	public static final String SQL_CREATE_P = "insert into file(uid,userName,fileName,path,createTime,duartion,ifSent,ifRead,ifUp,imgUrl) values(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 后台消息, execSQL 绑定参数: imei, message, msgType, time
	 */
	public static final String SQL_CREATE_M = "insert into msg(userName,message,msgType,time) values(?,?,?,?)";

	/**
	 * 某手表最新的 count 条记录 (新的在前), 参数: imei
	 */
	public static String queryAll(int count) {
		return "select * from file where uid=? order by _id desc limit " + count;
	}

	/**
	 * 某手表未读的记录, 参数: imei
	 */
	public static String noRead() {
		return "select ifRead from file where uid=? and ifRead='0'";
	}

	/**
	 * 参数: fileName
	 */
	public static String setFileRead() {
		return "update file set ifRead='1' where fileName=?";
	}

	/**
	 * 参数: ifUp, fileName
	 */
	public static String setFileUp() {
		return "update file set ifUp=? where fileName=?";
	}

	/**
	 * 还在上传中的语音标记为上传失败
	 */
	public static String setFileFaild() {
		return "update file set ifUp='2' where ifUp='0'";
	}

	/**
	 * 某手表在后台收到的消息, 按存入顺序, 参数: imei
	 */
	public static String queryAllMsg() {
		return "select message,msgType,time from msg where userName=? order by _id";
	}

	/**
	 * 语句的参数 (未设置的值按空串)
	 */
	public static String[] args(String... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = values[i] == null ? "" : values[i];
		}
		return args;
	}
}
