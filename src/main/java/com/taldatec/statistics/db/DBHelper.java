/*
 * Defines the single-table schema for cached event log rows and opens that database under the name
 * supplied by LKInAppTrack, also storing the file path in a static field that each new instance
 * overwrites.
 */
package com.taldatec.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taldatec.statistics.convert.LKInAppTrack;

/**
 * 数据库的建表类
 */
public class DBHelper extends SDSQLiteOpenHelper {

	public static final String TABLE_NAME = "cache_events";

	private static final int DATABASE_VERSION = 1;

	public static String mDBPath = "";

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public DBHelper(Context context) {
		super(context, "", LKInAppTrack.getDataBaseName(), null,
				DATABASE_VERSION);
		mDBPath = context.getCacheDir() + "/" + LKInAppTrack.getDataBaseName();
	}

	/**
	 * 创建数据库表.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// logtime is the column that the earliest-first queries and the age-based deletes sort and
		// filter by.
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "logdata TEXT NOT NULL, logtime LONG)");

	}

	/**
	 * 数据库版本升级，当前无需处理.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
