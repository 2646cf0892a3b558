/*
 * Gives the statistics code one lazily created entry point to the event cache. Each method fetches
 * DBManager with the context from LKInAppTrack, asking for a writable handle before changes and a
 * readable one before queries, then delegates. New rows are stamped with the current time from
 * DeviceUtils, which the age-based cleanup later compares against.
 */
package com.taldatec.statistics.db;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.ArrayList;

/**
 * 数据库操做类(单例模式，全局拿到一个实例).
 */
public class DBOperator {

	private DBOperator() {
	}
	// 持有私有静态实例，由静态内部类实现延迟加载
	private static final class DBOperatorHolder {
		private static DBOperator INSTANCE = new DBOperator();
	}
	//  获取实例
	public static final DBOperator getInstance() {
		return DBOperatorHolder.INSTANCE;
	}

	/**
	 * 添加信息.
	 * @param logData
	 *            日志字符串
	 */
	public synchronized void addLogData(String logData) {
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), true);

		EventHistory entity = new EventHistory();
		entity.setLogdata(logData);
		entity.setLogtime(DeviceUtils.getNowTime());
		dbManager.add(entity);
	}

	/**
	 * 根据id删除记录.
	 */
	public synchronized void deleteByIds(ArrayList<Integer> list) {
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), true);

		// Each id is deleted by its own statement outside any transaction, so a failure on one id
		// does not stop the rest; delete's boolean result is not checked.
		for(Integer id : list){
			dbManager.delete(id);
		}
	}

	/**
	 * 删除超过指定天数的数据，不提交.
	 */
	public void deleteDaysAgo(int days){
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), true);
		long nowMillis = DeviceUtils.getNowTime();
		// The 24L literal makes the product a long so it cannot overflow an int; days = 7 gives
		// 604,800,000 ms, and rows older than now minus that are removed.
		long periodMillis = days * 24L * 60 * 60 * 1000;
		dbManager.deleteByTime(nowMillis - periodMillis);
		Logger.d("Check and delete over " + days + " days data, it doesn't submit.");
	}

	/**
	 * 删除50条最早的记录.
	 */
	public void deleteFiftyEarliest() {
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), true);
		dbManager.delete();
	}

	/**
	 * 读取全部日志.
	 */
	public synchronized ArrayList<EventHistory> queryAll() {
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), false);
		// The cast holds because DBManager builds its results as ArrayList.
		return (ArrayList<EventHistory>) dbManager.queryAll();
	}

	/**
	 * 读取原id之后的数据.
	 */
	public synchronized ArrayList<EventHistory> queryFromId(int id) {
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), false);
		// The cast holds because DBManager builds its results as ArrayList.
		return (ArrayList<EventHistory>) dbManager.queryFromId(id);
	}

}
