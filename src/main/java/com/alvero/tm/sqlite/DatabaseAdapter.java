/*
 * Stores voice entries in the file table and text messages in the msg table, through a
 * DatabaseHelper built from the given Context. Each method that reads or writes rows opens the
 * database from the helper, runs one statement or query, and closes the database before returning.
 * As a result, no connection is held between calls. The create overloads build MsgFile rows either
 * from a bean or from an incoming Packet. findAll and findNoRead read the rows for one imie.
 */
package com.alvero.tm.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.bean.MsgBean;
import com.alvero.tm.bean.MsgFile;
import com.alvero.tm.config.SqlConfig;
import com.alvero.tm.config.UrlConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.utils.AudioRecoderUtils;
import com.alvero.tm.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;

public class DatabaseAdapter {

  private DatabaseHelper dbHelper;
  private Context context;

  public DatabaseAdapter(Context context) {
    this.context = context;
    dbHelper = new DatabaseHelper(this.context);
  }

  /**
   * The array order must match the placeholders of SQL_CREATE_V: uid, userName, fileName, path,
   * createTime, duartion, ifSent, ifRead, ifUp, picUrl.
   */
  public void create(MsgFile msgFile) {
    Object[] args = new Object[] { msgFile.getUid(), msgFile.getUserName(),
        msgFile.getFileName(), msgFile.getPath(), msgFile.getCreateTime(),
        msgFile.getDuartion(), msgFile.getIfSent(), msgFile.getIfRead(),
        msgFile.getIfUp(), msgFile.getPicUrl() };
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.execSQL(SqlConfig.SQL_CREATE_V, args);
    db.close();
  }

  /**
   * Writes the packet's voice data to a new amr file before inserting the row. The row gets ifSent
   * "1", ifRead "0" and ifUp "1", and its path is UrlConfig.PATH followed by the file name. The
   * stored bean is returned.
   */
  public MsgFile create(Packet packet, AudioRecoderUtils mAudioRecoderUtils) {
    String imei = AppApplication.get().getImie();

    //文件名
    String fileName = mAudioRecoderUtils.getFileName();
    //生成Amr
    mAudioRecoderUtils.saveAmr(fileName, packet.getVoice());

    MsgFile msgFile = new MsgFile();
    msgFile.setUid(imei);
    msgFile.setFileName(fileName);
    msgFile.setPath(UrlConfig.PATH + fileName);
    msgFile.setDuartion(packet.getPackJbean().getPara().getSecond());
    msgFile.setUserName(packet.getPackJbean().getPara().getUserName());
    msgFile.setIfSent("1");
    msgFile.setIfRead("0");
    msgFile.setIfUp("1");
    msgFile.setPicUrl(packet.getPackJbean().getPara().getIconurl());
    msgFile.setCreateTime(TimeUtils.getTodayHour());

    Object[] args = new Object[] { msgFile.getUid(), msgFile.getUserName(),
        msgFile.getFileName(), msgFile.getPath(), msgFile.getCreateTime(),
        msgFile.getDuartion(), msgFile.getIfSent(), msgFile.getIfRead(),
        msgFile.getIfUp(), msgFile.getPicUrl() };

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.execSQL(SqlConfig.SQL_CREATE_V, args);
    db.close();

    return msgFile;
  }

  /**
   * Records an image entry, where the url serves as both fileName and imgUrl. ifSent is "2" and
   * ifRead is "1", while path and ifUp are left unset on the bean.
   */
  public MsgFile create(Packet packet, String url) {
    AppApplication.get().getWatch();
    String imei = AppApplication.get().getImie();
    MsgFile msgFile = new MsgFile();
    msgFile.setUid(imei);
    msgFile.setFileName(url);
    msgFile.setDuartion(packet.getPackJbean().getPara().getSecond());
    msgFile.setUserName(packet.getPackJbean().getPara().getUserName());
    msgFile.setIfSent("2");
    msgFile.setIfRead("1");
    msgFile.setPicUrl(packet.getPackJbean().getPara().getIconurl());
    msgFile.setCreateTime(TimeUtils.getTodayHour());
    msgFile.setImgUrl(url);
    // Uses the same column order as the voice insert, except that imgUrl takes the last slot that
    // picUrl fills there. The values are bound into SQL_CREATE_P.
    Object[] args = new Object[] { msgFile.getUid(), msgFile.getUserName(),
        msgFile.getFileName(), msgFile.getPath(), msgFile.getCreateTime(),
        msgFile.getDuartion(), msgFile.getIfSent(), msgFile.getIfRead(),
        msgFile.getIfUp(), msgFile.getImgUrl() };

    //局部变量形式
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.execSQL(SqlConfig.SQL_CREATE_P, args);
    db.close();//关闭数据库
    return msgFile;
  }

  public void deleteDb() {
    dbHelper.deleteDatabase(context);
  }

  /**
   * count is multiplied by ten before SqlConfig.queryAll builds the query; for example, count 3
   * gives 30. The rows read for imie are then reversed, so the list comes back in the opposite
   * order to the cursor.
   */
  public ArrayList<MsgFile> findAll(String imie, int count) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    int find = count * 10;
    String sql = SqlConfig.queryAll(find);
    Cursor cursor = db.rawQuery(sql, SqlConfig.args(imie));
    ArrayList<MsgFile> list = new ArrayList<>();
    while (cursor.moveToNext()) {
      MsgFile msgFile = new MsgFile();
      msgFile.setUid(cursor.getString(cursor.getColumnIndex("uid")));
      msgFile.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
      msgFile.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
      msgFile.setPath(cursor.getString(cursor.getColumnIndex("path")));
      msgFile.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
      msgFile.setDuartion(cursor.getString(cursor.getColumnIndex("duartion")));
      msgFile.setIfSent(cursor.getString(cursor.getColumnIndex("ifSent")));
      msgFile.setIfRead(cursor.getString(cursor.getColumnIndex("ifRead")));
      msgFile.setIfUp(cursor.getString(cursor.getColumnIndex("ifUp")));
      msgFile.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
      msgFile.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
      list.add(msgFile);
    }
    cursor.close();
    db.close();

    Collections.reverse(list);
    return list;
  }

  /**
   * Counts the rows for imie whose ifRead is exactly "0". A null imie returns 0 without opening
   * the database, and any exception thrown while querying is caught and also yields 0.
   */
  public int findNoRead(String imie) {
    int count = 0;
    try {

      if (imie != null) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
          String sql = SqlConfig.noRead();
          cursor = db.rawQuery(sql, SqlConfig.args(imie));
          while (cursor.moveToNext()) {
            String ifRead = cursor.getString(cursor.getColumnIndex("ifRead"));
            if (ifRead.equals("0")) {
              count++;
            }
          }
        } finally {
          // Runs even when the query throws, so the cursor and database are closed before the
          // outer catch returns 0.
          if (cursor != null) {
            cursor.close();
          }
          db.close();
        }
        return count;
      } else {
        return count;
      }
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * 语音通道已读
   *
   * @param fileName
   */
  public void setAmrFileRead(String fileName) {
    // A null name is replaced by the empty string, so that a non-null argument is bound to the
    // SqlConfig.setFileRead statement.
    if (fileName == null) {
      fileName = "";
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String sql = SqlConfig.setFileRead();
    db.execSQL(sql, SqlConfig.args(fileName));
    db.close();
  }

  /**
   * 设置语音上传状态
   *
   * @param statu
   * @param fileName
   */
  public void setAmrFileUp(String statu, String fileName) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String sql = SqlConfig.setFileUp();
    // The argument order, statu then fileName, must match the placeholders of SqlConfig.setFileUp.
    db.execSQL(sql, SqlConfig.args(statu, fileName));
    db.close();
  }

  /**
   * 标记上传失败的语音
   */
  public void setAmrFileFailed() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String sql = SqlConfig.setFileFaild();
    // Runs with no bound arguments, so the statement applies to whatever rows its own condition
    // selects.
    db.execSQL(sql);
    db.close();
  }

  /**
   * Stores the current imie with the message, and System.currentTimeMillis as its time. That time
   * is the value deleteMsg later matches on.
   */
  public void createMsg(String msg, String msgType) {
    long currentTime = System.currentTimeMillis();
    String imie = AppApplication.get().getImie();
    String sql = SqlConfig.SQL_CREATE_M;
    Object[] args = new Object[] { imie, msg, msgType, currentTime };

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.execSQL(sql, args);
    db.close();
  }

  /**
   * Returns the current imie's msg rows in cursor order, without the reversal that findAll
   * applies.
   */
  public ArrayList<MsgBean> findAllMsg() {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String imie = AppApplication.get().getImie();
    String sql = SqlConfig.queryAllMsg();
    Cursor cursor = db.rawQuery(sql, SqlConfig.args(imie));
    ArrayList<MsgBean> list = new ArrayList<>();
    while (cursor.moveToNext()) {
      MsgBean msgBean = new MsgBean();
      msgBean.setMessage(cursor.getString(cursor.getColumnIndex("message")));
      msgBean.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
      msgBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
      list.add(msgBean);
    }
    cursor.close();
    db.close();

    return list;
  }

  public void deleteMsg(String msgId) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Deletes msg rows whose time equals msgId, so the caller passes the time stored by createMsg.
    // Every row that shares that exact value is removed.
    db.delete("msg", "time=?",
        new String[] { msgId });
    db.close();
  }
}
