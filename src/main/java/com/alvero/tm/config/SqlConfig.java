package com.alvero.tm.config;

import android.database.DatabaseUtils;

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

	/*
	 * 以下语句由调用处直接执行 (rawQuery 不带参数 / execSQL 不带参数),
	 * 所以值在这里用 DatabaseUtils.sqlEscapeString 转义后写入语句
	 */

	/**
	 * 某手表最新的 count 条记录 (新的在前)
	 */
	public static String queryAll(String imei, int count) {
		return "select * from file where " + equal("uid", imei) + " order by _id desc limit " + count;
	}

	/**
	 * 某手表未读的记录
	 */
	public static String noRead(String imei) {
		return "select ifRead from file where " + equal("uid", imei) + " and ifRead='0'";
	}

	public static String setFileRead(String fileName) {
		return "update file set ifRead='1' where " + equal("fileName", fileName);
	}

	public static String setFileUp(String status, String fileName) {
		return "update file set ifUp=" + value(status) + " where " + equal("fileName", fileName);
	}

	/**
	 * 还在上传中的语音标记为上传失败
	 */
	public static String setFileFaild() {
		return "update file set ifUp='2' where ifUp='0'";
	}

	/**
	 * 某手表在后台收到的消息, 按存入顺序
	 */
	public static String queryAllMsg(String imei) {
		return "select message,msgType,time from msg where " + equal("userName", imei) + " order by _id";
	}

	private static String value(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}

	private static String equal(String column, String value) {
		return value == null ? column + " is null" : column + "=" + DatabaseUtils.sqlEscapeString(value);
	}
}
