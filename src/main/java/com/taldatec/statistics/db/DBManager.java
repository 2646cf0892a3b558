/*
 * Wraps the cache_events table with insert, delete and query methods over one static
 * SQLiteDatabase handle. getDBManager must run before any other method: it creates the singleton
 * once, then reassigns the shared handle to the writable or readable database on every call, so
 * later operations use whichever handle the most recent caller asked for. Query methods map each
 * row's id, logdata and logtime columns into EventHistory objects collected in an ArrayList.
 */
package com.taldatec.statistics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理器(单例模式)<br>
 */
public class DBManager {

	private static DBManager _instance; // 私有单例类

	/**
	 * Stays null until the first getDBManager call, so any insert, delete or query made before
	 * then throws a NullPointerException.
	 */
	private static SQLiteDatabase db; // 数据库
	private static DBHelper helper;

	/**
	 * 构造方法, 开启数据库或者新建数据库.
	 */
	private DBManager(Context context) {
		// The constructor runs only once, so the static helper is set once and reused for every
		// later handle.
		helper = new DBHelper(context);
	}

	/**
	 * 关闭数据库.
	 */
	public synchronized static void closeDB() {
		if (db != null)
			db.close();
	}

	/**
	 * 取得单例对象，为线程安全的单例.
	 * 
	 * @param isRW
	 *            是否返回可写的数据库
	 */
	public static synchronized DBManager getDBManager(Context context,
			boolean isRW) {
		if (_instance == null) {
			synchronized (DBManager.class) {
				if (_instance == null) {
					_instance = new DBManager(context);
				}
			}
		}

		// This runs on every call, not only the first, so a read-only request replaces the handle
		// that an earlier writable request set.
		if (isRW)
			db = helper.getWritableDatabase();
		else
			db = helper.getReadableDatabase();

		return _instance;
	}

	/**
	 * 添加日志.
	 */
	public synchronized void add(EventHistory history) {
		// The insert commits only if setTransactionSuccessful is reached; an SQLException is
		// printed and swallowed, so the row is not written and the caller gets no signal.
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL(
					"INSERT INTO " + DBHelper.TABLE_NAME + "(logdata,logtime)"
							+ "VALUES(?, ?)", new Object[] {
							history.getLogdata(), history.getLogtime() });
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * 添加日志列表.
	 */
	public void add(List<EventHistory> list) {
		// The whole list commits together or not at all; with no catch here, a failing insert
		// rolls back the batch and the exception reaches the caller. VALUES(null, ?, ?) depends on
		// the column order id, logdata, logtime, and the null id lets AUTOINCREMENT assign one.
		db.beginTransaction(); // 开始事务
		try {
			for (EventHistory entity : list) {
				db.execSQL("INSERT INTO " + DBHelper.TABLE_NAME
						+ " VALUES(null, ?, ?)", new Object[] {
						entity.getLogdata(), entity.getLogtime() });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * 删除最早的50条日志.
	 */
	public void delete() {
		// Removes the 50 rows with the smallest logtime; if the table holds fewer than 50, every
		// row is removed.
		db.execSQL("DELETE FROM " + DBHelper.TABLE_NAME
				+ " WHERE id IN (SELECT id FROM " + DBHelper.TABLE_NAME
				+ " ORDER BY logtime ASC LIMIT 50)");
	}

	/**
	 * 根据id删除数据库
	 * 
	 * @param id
	 *            查询条件字段 id
	 */
	public synchronized boolean delete(int id) {
		// Returns false only when execSQL throws; deleting an id that does not exist still returns
		// true.
		boolean result = true;
		try {
			db.execSQL("DELETE FROM " + DBHelper.TABLE_NAME + " WHERE ID=?",
					new Object[] { id });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public void deleteByTime(long logtime) {
		// The comparison is strict, so a row whose logtime equals the cutoff is kept.
		db.execSQL("DELETE FROM " + DBHelper.TABLE_NAME + " WHERE logtime < "
				+ logtime);
	}

	/**
	 * 查询全部日志
	 */
	public List<EventHistory> queryAll() {
		final List<EventHistory> list = new ArrayList<EventHistory>();
		Cursor cursor = queryTheCursor();
		while (cursor.moveToNext()) {
			EventHistory entity = new EventHistory();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String logdata = cursor.getString(cursor.getColumnIndex("logdata"));
			long logtime = cursor.getLong(cursor.getColumnIndex("logtime"));
			entity.setId(id);
			entity.setLogdata(logdata);
			entity.setLogtime(logtime);
			list.add(entity);
		}
		// queryTheCursor hands back an open cursor, so each caller is responsible for closing it,
		// as done here.
		cursor.close();

		return list;
	}

	/**
	 * 查询最早前的length条数据
	 */
	public List<EventHistory> queryEarliest(int length) {
		final List<EventHistory> list = new ArrayList<EventHistory>();
		// length is concatenated into the SQL; a length of 0 yields an empty list, and in SQLite a
		// negative LIMIT removes the limit and returns every row.
		Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME
				+ " ORDER BY logtime ASC LIMIT " + length, null);
		while (cursor.moveToNext()) {
			EventHistory entity = new EventHistory();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String logdata = cursor.getString(cursor.getColumnIndex("logdata"));
			long logtime = cursor.getLong(cursor.getColumnIndex("logtime"));

			entity.setId(id);
			entity.setLogdata(logdata);
			entity.setLogtime(logtime);

			list.add(entity);
		}
		cursor.close();

		return list;
	}

	/**
	 * 查询id大于给定值的日志.
	 */
	public List<EventHistory> queryFromId(int id) {
		final List<EventHistory> list = new ArrayList<EventHistory>();
		// The given id itself is excluded: passing 5 returns rows 6 and higher, in no guaranteed
		// order.
		Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME
				+ " WHERE id > " + id, null);
		while (cursor.moveToNext()) {
			EventHistory entity = new EventHistory();
			int rowId = cursor.getInt(cursor.getColumnIndex("id"));
			String logdata = cursor.getString(cursor.getColumnIndex("logdata"));
			long logtime = cursor.getLong(cursor.getColumnIndex("logtime"));

			entity.setId(rowId);
			entity.setLogdata(logdata);
			entity.setLogtime(logtime);

			list.add(entity);
		}
		cursor.close();

		return list;
	}

	/**
	 * 查询全部数据
	 */
	public synchronized Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME, null);
	}

}
