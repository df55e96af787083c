/*
 * Keeps push messages in one SQLite table shared by all accounts, with every row tagged with its
 * account. add inserts a message as unread, and findAll reads one account's rows, newest first.
 * updateReaded and del change a row only when both the account and the id match, so a call for one
 * account cannot reach another account's rows.
 */
package com.garbevan.box.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages of every account in one table; each call names the account (the login phone
 * number) whose messages it reads or changes.
 */
public class MessageDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "message.db";
	/**
	 * Raising this version calls onUpgrade, which does nothing here, so the table keeps its
	 * existing columns.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_MESSAGE = "message";

	public MessageDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "account TEXT, userId TEXT, date TEXT, message TEXT, readed INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the message for the account, unread, under a new id.
	 */
	public void add(String account, ChatMessage chatMessage) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("userId", chatMessage.getUserId());
		values.put("date", chatMessage.getDateStr());
		values.put("message", chatMessage.getMessage());
		// Every new row starts unread, whatever chatMessage.isReaded says; updateReaded is the
		// only call here that sets it to 1.
		values.put("readed", 0);
		getWritableDatabase().insert(TABLE_MESSAGE, null, values);
	}

	/**
	 * All messages of the account, newest first; empty when it has none.
	 */
	public List<ChatMessage> findAll(String account) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		// Ordering by the autoincrement id, largest first, gives newest first, since later inserts
		// get larger ids.
		Cursor cursor = getReadableDatabase().query(TABLE_MESSAGE, null, "account = ?",
				new String[] { account }, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			// readed is stored as 0 or 1 and reads back as true only for 1.
			list.add(new ChatMessage(cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("userId")),
					cursor.getString(cursor.getColumnIndex("date")),
					cursor.getString(cursor.getColumnIndex("message")),
					cursor.getInt(cursor.getColumnIndex("readed")) == 1));
		}
		cursor.close();
		return list;
	}

	public void updateReaded(String account, int id) {
		ContentValues values = new ContentValues();
		values.put("readed", 1);
		// With an id from another account, or an id with no row, nothing matches and the update
		// changes nothing, without error.
		getWritableDatabase().update(TABLE_MESSAGE, values, "account = ? AND _id = ?",
				new String[] { account, String.valueOf(id) });
	}

	public void del(String account, int id) {
		getWritableDatabase().delete(TABLE_MESSAGE, "account = ? AND _id = ?",
				new String[] { account, String.valueOf(id) });
	}
}
