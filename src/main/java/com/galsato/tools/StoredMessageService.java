/*
 * Adds, lists and clears messages in the storedmessage table of StoredMessage's database.
 */
package com.galsato.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StoredMessageService {

	private StoredMessage sqlite;
	
	public StoredMessageService(Context context)
	{
		sqlite =  new StoredMessage(context);
	}
	
	public int add(String message)
	{
		SQLiteDatabase db = sqlite.getWritableDatabase();
		db.execSQL("insert into storedmessage (message) values(?)",new Object[]{message});
		
		// Read on the same handle right after the insert, so it is this row's id.
		Cursor  cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();
		int item_id = cursor.getInt(0);
		cursor.close();
		
		return item_id;
	}
	/**
	 * 获取所有消息
	 */
	public Cursor getCursorAllData()
	{
		SQLiteDatabase db = sqlite.getReadableDatabase();
		String sql = "select * from storedmessage";
		// Returns every row; the caller must close the cursor.
		Cursor  cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	public void clear()
	{
		SQLiteDatabase db = sqlite.getReadableDatabase();
		// Removes all rows; the table itself stays.
		String sql = "delete from storedmessage";
		db.execSQL(sql);		
	}
	
}
