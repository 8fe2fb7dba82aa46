/*
 * Stores memory entries in a per-user SQLite table named "memorize_" plus the saved user id. add
 * inserts a MemorizeHolder without a msgid and returns the local row id, and updateMsgId later
 * writes the server id to that row. getIdByMsgId and getLastInsertMsgid map between the two ids,
 * getCursorScrollData pages backwards, and clear empties the table. MemorizeTable opens the
 * database and must derive the same table name.
 */
package com.galsato.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MemorizeStorage {
	
	private MemorizeTable sqlite;
	private String tableName;
	
	public MemorizeStorage(Context context){
		sqlite = new MemorizeTable(context);
		SharedPreferences mPreferences = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);  //私有数据
		int userid = mPreferences.getInt("QLUSERID", 0);
		
		tableName = "memorize_" + userid;
		
		// The writable open runs the helper's onCreate or onUpgrade first, so createTable
		// afterwards restores the table in either case.
		sqlite.createTable(sqlite.getWritableDatabase());
	}
	
	public int add(MemorizeHolder memorize){
		Log.i("memorize store","add--------");
		SQLiteDatabase db = sqlite.getWritableDatabase();
		// msgid is not in this insert, so a new row has no server id until updateMsgId sets one.
		db.execSQL("insert into " + tableName + " (type,content,picnum,littlepic,pic,position,poi,time,userid) values (?,?,?,?,?,?,?,?,?)",
				new String[]{String.valueOf(memorize.getType()),memorize.getContent(),String.valueOf(memorize.getPicnum()),
					memorize.getLittlePic(),memorize.getPic(),memorize.getPosition(),memorize.getPoi(),memorize.getTime(),String.valueOf(memorize.getUserid())});
		// Read at once on the same handle, so the id belongs to this insert.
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
		
		// With no matching row, id stays 0, a value no autoincrement row uses.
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
	
	public int getLastInsertMsgid(){
		// Takes the most recently inserted local row and returns its msgid, or 0 when that row no
		// longer exists.
		int id = this.getLastInsertId();
		SQLiteDatabase db = sqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery("select msgid from " + tableName + " where id=?", new String[]{String.valueOf(id)});
		cursor.moveToFirst();
		int msgid = 0;
		if(cursor.getCount() > 0){
			msgid = cursor.getInt(0);
		}
		cursor.close();
		return msgid;
	}
	
	public Cursor getCursorScrollData(Integer id,Integer num){
		SQLiteDatabase db = sqlite.getReadableDatabase();
        // For id=50 and num=20 this returns up to 20 rows below 50, highest id first; the caller
        // closes the cursor.
        return db.rawQuery("select * from " + tableName + " where id<? ORDER BY id DESC limit ?", new String[]{id.toString(),num.toString()});
	}
	
	//清空本地记忆
	public void clear(){
		SQLiteDatabase db = sqlite.getReadableDatabase();
		db.delete(tableName, null, null);		
	}
}
