/*
 * Opens a SQLite file in a chosen directory and caches one instance: getWritableDatabase opens or
 * creates the file, runs onCreate or onUpgrade in a transaction when the stored version differs,
 * then replaces the cached instance; getReadableDatabase reuses any open instance and falls back
 * to read-only when the writable open fails. Both are synchronized, so the cache is swapped one
 * thread at a time.
 */
package com.taldatec.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.File;

/**
 * 可指定数据库目录的SQLiteOpenHelper: path 为空时数据库文件放在应用的缓存目录(cacheDir/name).
 * 数据库被关闭后(DBManager.closeDB), 下次获取时重新打开.
 */
public abstract class SDSQLiteOpenHelper {

	private final Context mContext;
	private final String mPath;
	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase = null;

	public SDSQLiteOpenHelper(Context context, String path, String name,
			CursorFactory factory, int version) {
		mContext = context;
		mPath = path;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * 数据库文件: path/name, path 为空时 cacheDir/name.
	 */
	private File getDatabaseFile() {
		File dir = TextUtils.isEmpty(mPath) ? mContext.getCacheDir() : new File(mPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, mName);
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached read-only instance fails this check, so a writable request reopens the file
		// rather than returning it.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), mFactory);
		int version = db.getVersion();
		// E.g. stored 0 with mNewVersion 3 runs onCreate; stored 2 runs onUpgrade(db, 2, 3); any
		// other nonzero mismatch, even a higher one, also goes to onUpgrade. setVersion inside the
		// transaction means a throwing callback leaves the stored version unchanged.
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// The previous instance, such as the read-only fallback, is closed only once the new one
		// is ready.
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = db;
		return db;
	}

	/**
	 * 与 SQLiteOpenHelper 相同: 优先返回可写的数据库, 无法写时以只读方式打开.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			// This fallback skips the version check, so onCreate and onUpgrade never run on it.
			mDatabase = SQLiteDatabase.openDatabase(getDatabaseFile().getPath(),
					mFactory, SQLiteDatabase.OPEN_READONLY);
			return mDatabase;
		}
	}
}
