/*
 * Opens ql_memorize.db at version 4 and defines the per-user memorize table. LatestStorage opens
 * the same file at the same version, so onCreate may build only the other helper's table.
 * MemorizeStorage calls createTable so this table also exists when the file was created first by
 * LatestStorage.
 */
package com.galsato.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MemorizeTable extends SQLiteOpenHelper {
	private static final String DATABASENAME = "ql_memorize.db";
	private static final int DATABASEVERSION = 4;
	
	private String tableName;

	public MemorizeTable(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
		//设置属于个人的表名
		SharedPreferences mPreferences = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);  //私有数据
		int userid = mPreferences.getInt("QLUSERID", 0);
		
		// Must match the name MemorizeStorage builds from the same QLUSERID preference.
		tableName = "memorize_" + userid;
	}

	public void createTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
		"(" +
		  "id integer primary key autoincrement," +
		  "msgid integer," +
		  "type integer," +
		  "content varchar(256)," +
		  "picnum integer," +
		  "littlepic varchar(512)," +
		  "pic varchar(512)," +
		  "position varchar(256)," +
		  "poi varchar(256)," +
		  "time varchar(256)," +
		  "userid integer" +
		")");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
				"(id integer primary key autoincrement," +
				  "msgid integer," +
				  "type integer," +
				  "content varchar(256)," +
				  "picnum integer," +
				  "littlepic varchar(512)," +
				  "pic varchar(512)," +
				  "position varchar(256)," +
				  "poi varchar(256)," +
				  "time varchar(256)," +
				  "userid integer" +
				")");
		
	}

	/**
	 * Drops only the current user's memorize table; the next MemorizeStorage constructor recreates
	 * it through createTable.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级数据库只需将原来的表删除就行了
		
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		
	}
    
}
