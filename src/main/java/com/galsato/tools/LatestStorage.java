/*
 * Opens the shared file ql_memorize.db at version 4 and defines the per-user latest-message table.
 * MemorizeTable opens the same file at the same version, so onCreate builds only the table of
 * whichever helper opens first. createTable adds this table when the file already exists, and
 * onUpgrade drops only the current user's table.
 */
package com.galsato.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//属于个人的 latest message 表

public class LatestStorage extends SQLiteOpenHelper {
	private static final String DATABASENAME = "ql_memorize.db";
	private static final int DATABASEVERSION = 4;
	
	private String tableName;

	public LatestStorage(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
		//设置属于个人的表名
		SharedPreferences mPreferences = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);  //私有数据
		int userid = mPreferences.getInt("QLUSERID", 0);
		
		// Must equal the name LatestManager builds from the same preference, or the two classes
		// would address different tables.
		tableName = "latest_msg_" + userid;
	}

	public void createTable(SQLiteDatabase db){
		// IF NOT EXISTS lets this run on every LatestManager construction without failing.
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
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级数据库只需将原来的表删除就行了
		
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		
	}
    
}
