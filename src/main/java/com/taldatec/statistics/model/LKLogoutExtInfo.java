/*
 * Holds one shared record of a session's login and logout times and some extra values, all as
 * strings. Setting the logout time also derives the online time from the stored login time, so
 * setLoginTime must run first; toMap exports all six values through one reused map.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

public class LKLogoutExtInfo {

	private static LKLogoutExtInfo _instance;

	private String loginTime = "0";
	private String logoutTime = "0";
	private String onlineTime = "0";
	private String money1 = "";
	private String money2 = "";
	private String experience = "";

	private Map<String, String> logoutExtInfo = new HashMap<String, String>();

	private LKLogoutExtInfo() {

	}

	public static LKLogoutExtInfo getInstance() {

		if (_instance == null) {

			// Locks on LKAccountInfo.class, so it shares that lock with LKAccountInfo.getInstance.
			synchronized (LKAccountInfo.class) {

				if (_instance == null)
					_instance = new LKLogoutExtInfo();
			}
		}
		return _instance;
	}

	public String getExperience() {
		return experience;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getLogoutTime() {
		return logoutTime;
	}

	public String getMoney1() {
		return money1;
	}

	public String getMoney2() {
		return money2;
	}

	public String getOnlineTime() {
		return onlineTime;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setLogoutTime(String logoutTime) {
		this.logoutTime = logoutTime;
		// Both times must parse as longs, or NumberFormatException is thrown after logoutTime has
		// already been stored. For login "1000" and logout "4600" onlineTime becomes "3600"; with
		// no login set, loginTime stays at the default "0", so onlineTime equals the logout time.
		this.onlineTime = (Long.parseLong(this.logoutTime) - Long
				.parseLong(this.loginTime))
				+ "";
	}

	public void setMoney1(String money1) {
		this.money1 = money1;
	}

	public void setMoney2(String money2) {
		this.money2 = money2;
	}

	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	public Map<String, String> toMap() {

		logoutExtInfo.clear();

		logoutExtInfo.put("loginTime", this.loginTime);
		logoutExtInfo.put("logoutTime", this.logoutTime);
		logoutExtInfo.put("onlineTime", this.onlineTime);
		logoutExtInfo.put("money1", this.money1);
		logoutExtInfo.put("money2", this.money2);
		logoutExtInfo.put("experience", this.experience);

		return logoutExtInfo;
	}

}
