/*
 * Opens ql_chat.db, which holds one message table per user. The user id read from preferences is
 * fixed into tableName at construction.
 */
package com.galsato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessageTable extends SQLiteOpenHelper {
	private static final String DATABASENAME = "ql_chat.db";
	private static final int DATABASEVERSION = 6;
	private String tableName;

	public MessageTable(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);

		// one message table per logged-in user
		SharedPreferences sp = context
				.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		// If no id is stored, the default 0 gives the table name "message_0".
		int userid = sp.getInt("QLUSERID", 0);
		this.tableName = ("message_" + userid);
		Log.e("Table tableName", tableName);
	}

	/**
	 * onCreate only runs when the database file is first made, so it creates just the table of the
	 * user at that moment. This IF NOT EXISTS variant lets later users get their own tables.
	 */
	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ this.tableName
				+ " (id integer primary key autoincrement, content varchar(256), ref varchar(32), type integer, msgid integer, time varchar(32), isfail integer , status integer ,iscom integer,duration integer)");
	}

	/**
	 * This must use the same columns as createTable so tables match whichever path made them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("Create tableName", tableName);
		db.execSQL("CREATE TABLE "
				+ this.tableName
				+ " (id integer primary key autoincrement, content varchar(256), ref varchar(32), type integer, msgid integer, time varchar(32), isfail integer , status integer ,iscom integer,duration integer)");
	}

	/**
	 * Only the current user's table is dropped and recreated, so raising DATABASEVERSION erases
	 * that user's messages. Other message_ tables are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + this.tableName);
		onCreate(db);
	}
}
