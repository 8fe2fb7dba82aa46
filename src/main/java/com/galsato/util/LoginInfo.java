/*
 * Opens ql_login_info.db and creates its one login_info table, which holds a session id and an
 * opuserid for each name.
 */
package com.galsato.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 用户登录信息表. name is UNIQUE, so LoginInfoManager's REPLACE keeps one row per name.
 */
public class LoginInfo extends SQLiteOpenHelper {

	private static final String DATABASENAME = "ql_login_info.db";
	private static final int DATABASEVERSION = 1;

	public LoginInfo(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE login_info (id integer primary key autoincrement, name varchar(32) unique, sessionid varchar(256), opuserid integer)";
		Log.e("create table", "login_info");
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it, so saved logins are lost on upgrade.
		String sql = "DROP TABLE IF EXISTS login_info";
		db.execSQL(sql);
		onCreate(db);
	}
}
