/*
 * Keeps a per-user table of latest messages in SQLite. The constructor builds the table name from
 * the saved user id and makes sure the table exists. add inserts a MemorizeHolder and returns its
 * local row id, which updateMsgId, delById and getIdByMsgId use to link rows to server msgid
 * values. LatestStorage opens the file and must derive the same table name.
 */
package com.galsato.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LatestManager {
	private LatestStorage sqlite;
	private String tableName;
	
	public LatestManager(Context context){
		sqlite = new LatestStorage(context);
		SharedPreferences mPreferences = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);  //私有数据
		int userid = mPreferences.getInt("QLUSERID", 0);
		
		// With no saved user id the default 0 gives "latest_msg_0"; user 1024 gives
		// "latest_msg_1024".
		tableName = "latest_msg_" + userid;
		
		// Opening the writable database runs onCreate or onUpgrade first, so createTable
		// afterwards restores the table if an upgrade dropped it or another helper created the
		// file.
		sqlite.createTable(sqlite.getWritableDatabase());
	}
	
	public int add(MemorizeHolder memorize){
		Log.i("memorize store","add--------");
		SQLiteDatabase db = sqlite.getWritableDatabase();
		db.execSQL("insert into " + tableName + " (type,content,picnum,littlepic,pic,position,poi,time,userid,msgid) values (?,?,?,?,?,?,?,?,?,?)",
				new String[]{String.valueOf(memorize.getType()),memorize.getContent(),String.valueOf(memorize.getPicnum()),
					memorize.getLittlePic(),memorize.getPic(),memorize.getPosition(),memorize.getPoi(),memorize.getTime(),String.valueOf(memorize.getUserid()),String.valueOf(memorize.getId())});
		// LAST_INSERT_ROWID is read right after the insert on the same database handle, so it is
		// the autoincrement id given to this row.
		Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id; //添加成功返回 id
	}
	
	
	public void delById(int id){
		SQLiteDatabase db = sqlite.getReadableDatabase();
		String where = "id=?";
		String[] whereValue = {String.valueOf(id)};
		db.delete(tableName, where, whereValue);
	}
	
	public void updateMsgId(int id,int msgid){
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msgid", msgid);
		
		String where = "id=?";
		String[] whereValue = {String.valueOf(id)};
		db.update(tableName,cv,where,whereValue);
	}

	public int getIdByMsgId(int msgid){
		SQLiteDatabase db = sqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id from " + tableName + " where msgid=?", new String[]{String.valueOf(msgid)});
		
		int id = 0;
		
		// Autoincrement ids start at 1, so 0 can mean that no row carries this msgid.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		
		return id;  //msg id 不存在，为新增的数据 返回 0 
	}	
	
	public int getLastInsertId(){
		SQLiteDatabase db = sqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		
		return id;
	}
	
	public Cursor getCursorScrollData(Integer id,Integer num){
		SQLiteDatabase db = sqlite.getReadableDatabase();
        // Returns up to num rows older than id, newest first; id=50 and num=20 yield ids 49 down
        // to 30 when none are missing. The caller closes the cursor.
        return db.rawQuery("select * from " + tableName + " where id<? ORDER BY id DESC limit ?", new String[]{id.toString(),num.toString()});
	}
	
	//清空本地记忆
	public void clear(){
		SQLiteDatabase db = sqlite.getReadableDatabase();
		db.delete(tableName, null, null);		
	}
}
