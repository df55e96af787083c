/*
 * Keeps signed-in accounts in a SQLite table keyed by userId; selectInfo reads one account back as
 * a User, and addUser inserts one.
 */
package com.garbevan.box.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Accounts that have signed in on this phone, one row per userId.
 */
public class UserDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "user.db";
	/**
	 * onUpgrade is empty, so a higher version leaves the existing table as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_USER = "user";

	public UserDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// userId is the primary key, so there is at most one row per account; the group field is
		// kept as userGroup.
		db.execSQL("CREATE TABLE " + TABLE_USER + " (userId TEXT PRIMARY KEY, channelId TEXT, "
				+ "nickName TEXT, headIcon INTEGER, userGroup INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the stored account with this userId, or null when there is none.
	 */
	public User selectInfo(String userId) {
		Cursor cursor = getReadableDatabase().query(TABLE_USER, null, "userId = ?",
				new String[] { userId }, null, null, null);
		User user = null;
		// Only the first row is read; the primary key allows no second one.
		if (cursor.moveToFirst()) {
			user = new User(cursor.getString(cursor.getColumnIndex("userId")),
					cursor.getString(cursor.getColumnIndex("channelId")),
					cursor.getString(cursor.getColumnIndex("nickName")),
					cursor.getInt(cursor.getColumnIndex("headIcon")),
					cursor.getInt(cursor.getColumnIndex("userGroup")));
		}
		cursor.close();
		return user;
	}

	public void addUser(User user) {
		ContentValues values = new ContentValues();
		values.put("userId", user.getUserId());
		values.put("channelId", user.getChannelId());
		values.put("nickName", user.getNickName());
		values.put("headIcon", user.getHeadIcon());
		values.put("userGroup", user.getGroup());
		// For a userId already stored, the insert breaks the unique key: SQLiteDatabase.insert
		// returns -1, and the stored row stays as it was.
		getWritableDatabase().insert(TABLE_USER, null, values);
	}
}
