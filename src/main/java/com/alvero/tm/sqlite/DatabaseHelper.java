/*
 * Opens xiaoqi.db at schema version 168 and creates the file and msg tables on first use. On
 * upgrade, only the file table is dropped and rebuilt, so stored voice rows are lost while msg
 * rows remain. deleteDatabase removes the whole database through the Context.
 */
package com.alvero.tm.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 语音文件表和消息表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String DB_NAME = "xiaoqi.db";
  /**
   * Raising this number makes every install with a lower stored version run onUpgrade the next
   * time it opens.
   */
  private static final int VERSION = 168;

  private static final String DROP_TABLE_VOICE = "drop table if exists file";
  private static final String CREATE_TABLE_VOICE = "CREATE TABLE file(_id integer primary key autoincrement,uid VARCHAR (26),userName text,fileName text, path text,createTime text, duartion text, ifSent text, ifRead text,ifUp text, picUrl text , imgUrl text)";

  private static final String DROP_TABLE_MSG = "drop table if exists msg";
  private static final String CREATE_TABLE_MSG = "CREATE TABLE msg(_id integer primary key autoincrement, userName text,message text,msgType text,time text)";

  public DatabaseHelper(Context context) {
    super(context, DB_NAME, null, VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE_VOICE);
    db.execSQL(CREATE_TABLE_MSG);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL(DROP_TABLE_VOICE);
    db.execSQL(CREATE_TABLE_VOICE);
  }

  boolean deleteDatabase(Context context) {
    return context.deleteDatabase(DB_NAME);
  }
}
