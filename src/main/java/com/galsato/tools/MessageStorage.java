/*
 * Offers the same kind of message operations as MessageService, but on one fixed table named
 * message with no user id in its name, storing openid and a weather text column instead of the
 * status, iscom and msgid fields. add returns the inserted row id, which update then uses to set
 * the failure flag.
 */
package com.galsato.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsato.util.MessageTable;

public class MessageStorage {

	private MessageTable sqlite;
	
	public MessageStorage(Context context)
	{
		sqlite =  new MessageTable(context);
	}
	/**
	 * @func 添加消息到表里
	 */
	public int add(TalkMessage item)
	{
		SQLiteDatabase db = sqlite.getWritableDatabase();
		// The weather text from TalkMessage is written to the other column.
		db.execSQL("insert into message(content,type,ref,openid,time,isfail,duration,other) values(?,?,?,?,?,?,?,?)",new Object[]{item.getText(), item.getType(), item.getRef(), item.getOpenid(), item.getTime(), item.getIsFail(), item.getDuration(), item.getWeather()});
		// Read on the same handle right after the insert, so it returns this row's id.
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
		String sql = "select * from message where id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id.toString()});
		return cursor;
	}
	
	public void update(int auto_id,int fail_status)
	{
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isfail", fail_status);
		String where = "id=?";
		String[] whereargs = {String.valueOf(auto_id)};
		db.update("message", cv, where, whereargs);
	}

	/**
	 * @func 根据当前id,向上取一定数目的消息
	 * @param @id,limit
	 */
	public Cursor getCursorScrollData(Integer id, Integer limit) {
		SQLiteDatabase database = sqlite.getReadableDatabase();
		// Pages backwards: rows with smaller ids, newest first, at most limit of them; the caller
		// closes the cursor.
		String sql = "select * from message  where id<? ORDER BY id DESC limit ?";
		Cursor cursor = database.rawQuery(sql, new String[]{id.toString(),limit.toString()});
		return cursor;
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
		database.delete("message", whereString, param);
	}
	
	/**
	 * @func 清空表
	 */
	public void clear()
	{
		SQLiteDatabase database = sqlite.getReadableDatabase();
		// A null where clause removes every row of the message table.
		database.delete("message", null, null);
	}
}
