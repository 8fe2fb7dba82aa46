/*
 * Keeps each user's chat messages in a SQLite table of that user's own. The constructor builds the
 * table name from the user id in the "qinglv" preferences and has MessageTable create it, so every
 * later call works on that table. add returns the new row id, which the update methods and
 * getMsgById then use; getIdByMsgid maps a msgid back to that id.
 */
package com.galsato.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galsato.util.MessageTable;

public class MessageService {

	private MessageTable sqlite;
	/**
	 * Set once in the constructor and concatenated into each SQL string, because a table name
	 * cannot be bound as a ? parameter.
	 */
	private String tableName;	
	
	public MessageService(Context context)
	{
		sqlite =  new MessageTable(context);
		SharedPreferences sp = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		int user_id  = sp.getInt("QLUSERID", 0);
		// With no stored id the default 0 gives "message_0"; an id of 42 gives "message_42".
		tableName = "message_"+user_id ;
		sqlite.createTable(sqlite.getWritableDatabase());
		Log.e("Service tableName", tableName);
	}
	/**
	 * @func 添加消息到表里
	 */
	public int add(TalkMessage item)
	{
		Log.e("MessageService", item.getIsCom()+"");
		SQLiteDatabase db = sqlite.getWritableDatabase();
		db.execSQL("insert into "+this.tableName+" (content,type,ref,time,msgid,isfail,status,iscom,duration) values(?,?,?,?,?,?,?,?,?)",new Object[]{item.getText(), item.getType(), item.getRef(), item.getTime(), item.getMsgid(), item.getIsFail(), item.getStatus(), item.getIsCom(), item.getDuration()});
		// LAST_INSERT_ROWID is kept per connection, so asking on the same handle right after the
		// insert returns this row's id.
		Cursor  cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();
		int item_id = cursor.getInt(0);
		cursor.close();
		return item_id;
	}
	
	/*
	 * 根据id获取消息
	 */
	public Cursor getMsgById(Integer id)
	{
		SQLiteDatabase db = sqlite.getReadableDatabase();
		String sql = "select * from "+this.tableName+" where id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id.toString()});
		return cursor;
	}
	
	public void updateFailure(int auto_id,int fail_status)
	{
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isfail", fail_status);
		String where = "id=?";
		String[] whereargs = {String.valueOf(auto_id)};
		db.update(this.tableName, cv, where, whereargs);
	}

	public void updateMsgid(int auto_id,int msg_id)
	{
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msgid", msg_id);
		String where = "id=?";
		String[] whereargs = {String.valueOf(auto_id)};
		db.update(this.tableName, cv, where, whereargs);
	}	
	
	public void updateStatus(int auto_id,int status)
	{
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		String where = "id=?";
		String[] whereargs = {String.valueOf(auto_id)};
		db.update(this.tableName, cv, where, whereargs);
	}	
	
	/**
	 * @func 根据当前id,向上取一定数目的消息
	 * @param @id,limit
	 */
	public Cursor getCursorScrollData(Integer id, Integer limit) {
		SQLiteDatabase database = sqlite.getReadableDatabase();
		// With id 100 and limit 20 this returns up to 20 rows with ids below 100, newest first
		// (99, 98, ...); pass the smallest id of one page to get the next older page.
		String sql = "select * from "+this.tableName +" where id<? ORDER BY id DESC limit ?";
		Cursor cursor = database.rawQuery(sql, new String[]{id.toString(),limit.toString()});
		return cursor;
	}
	
	/*
	 * 根据消息msgid获取消息id
	 */
	public int getIdByMsgid(Integer msgid)
	{
		SQLiteDatabase database = sqlite.getReadableDatabase();
		String sql = "select id from "+this.tableName +" where msgid=?";
		Cursor cursor = database.rawQuery(sql, new String[]{msgid.toString()});
		cursor.moveToFirst();
		// When no row has this msgid the count is 0 and 0 is returned; when several do, the first
		// returned row's id is used.
		if(cursor.getCount() != 0)
		{
			int id = cursor.getInt(0);
			cursor.close();
			return id;
		}
		else
		{
			cursor.close();
			return 0;
		}
	}
	
	/**
	 * @func 删除某条消息
	 * @param @id
	 */
	public void del(int id)
	{
		SQLiteDatabase database = sqlite.getReadableDatabase();
		String whereString = "id=?";
		String[] param = {String.valueOf(id)};
		database.delete(this.tableName, whereString, param);
	}
	
	/**
	 * @func 清空表
	 */
	public void clear()
	{
		SQLiteDatabase database = sqlite.getReadableDatabase();
		database.delete(this.tableName, null, null);
	}
}
