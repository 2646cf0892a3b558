/*
 * Keeps a single shared record of the game, app, channel and ad identifiers, each defaulting to ""
 * until its setter runs. getInstance builds it lazily with a locked double check, toMap exports
 * the four values under keys matching the field names, and toString renders them for logs.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

public class LKAppInfo {

	private static LKAppInfo _instance;
	private String gameId = "";
	private String appId = "";
	private String channelId = "";
	private String lkAdId = "";
	private Map<String, String> appInfo = new HashMap<String, String>();

	private LKAppInfo() {

	}

	public static LKAppInfo getInstance() {

		if (_instance == null) {

			synchronized (LKAppInfo.class) {
				if (_instance == null)
					_instance = new LKAppInfo();
			}
		}
		return _instance;
	}

	public String getAppId() {
		return appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getGameId() {
		return gameId;
	}

	public String getLkAdId() {
		return lkAdId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setLkAdId(String lkAdId) {
		this.lkAdId = lkAdId;
	}

	public Map<String, String> toMap() {

		// Clearing and refilling the same map means every caller gets the same object back,
		// holding only the latest values.
		appInfo.clear();

		appInfo.put("gameId", this.gameId);
		appInfo.put("appId", this.appId);
		appInfo.put("channelId", this.channelId);
		appInfo.put("lkAdId", this.lkAdId);

		return appInfo;
	}

	@Override
	public String toString() {
		return "LKAppInfo [gameId=" + gameId + ", appId=" + appId
				+ ", channelId=" + channelId + ", lkAdId=" + lkAdId + "]";
	}

}
