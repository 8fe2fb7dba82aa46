/*
 * Stores and reads login session rows in the login_info table through the LoginInfo database
 * helper.
 */
package com.galsato.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LoginInfoManager {
	private LoginInfo sqlite;

	public LoginInfoManager(Context context) {
		sqlite = new LoginInfo(context);
	}

	public void replace(String sessionId, int opUserId) {
		SQLiteDatabase sql = sqlite.getWritableDatabase();
		// The name column is always the literal "sessionid". The user id is bound as text.
		String args[] = { "sessionid", sessionId,
				opUserId + "" };
		sql.execSQL(
				"replace into login_info (name,sessionid,opuserid) values (?,?,?)",
				args);
	}

	/**
	 * Newest rows by id come first. The caller owns the returned Cursor and must close it.
	 */
	public Cursor get() {
		SQLiteDatabase sql = sqlite.getReadableDatabase();
		return sql
				.rawQuery(
						"select * from login_info where name='sessionid' order by id desc",
						null);
	}

	public void clear(){
		SQLiteDatabase sql = sqlite.getReadableDatabase();
		// A null where clause deletes every row in login_info.
		sql.delete("login_info", null, null);
	}
}
