/*
 * Opens the ql_chat_store.db database at version 4, which holds one storedmessage table of
 * autoincrement ids and message text up to 256 characters.
 */
package com.galsato.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 用户保存发送消息表
 */

public class StoredMessage extends SQLiteOpenHelper{

	private static final String DATABASENAME = "ql_chat_store.db";
	private static final int DATABASEVERSION = 4;
	
	public StoredMessage(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE storedmessage (id integer primary key autoincrement,message varchar(256))";
		Log.e("create table", "storedmessage");
		db.execSQL(sql);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and rebuilds it empty, so stored messages are lost.
		String sql = "DROP TABLE IF EXISTS storedmessage";
		db.execSQL(sql);
		onCreate(db);
	}

}
