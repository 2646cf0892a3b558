/*
 * Holds one cached log row: its generated id, the log text, and the time it was recorded.
 */
package com.taldatec.statistics.db;

/**
 * 本地数据库实体.<br>
 */
public class EventHistory {

	private int id;
	private String logdata = "";
	private long logtime;

	/**
	 * Two entries match when their ids are equal, whatever their logdata or logtime; a null
	 * argument throws NullPointerException.
	 */
	public boolean equals(EventHistory o) {
		return getId() == o.getId();
	}

	public int getId() {
		return id;
	}

	public String getLogdata() {
		return logdata;
	}

	public long getLogtime() {
		return logtime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogdata(String logdata) {
		this.logdata = logdata;
	}

	public void setLogtime(long logtime) {
		this.logtime = logtime;
	}

	@Override
	public String toString() {
		return "EventHistory [id=" + id + ", logdata=" + logdata + ", logtime="
				+ logtime + "]";
	}

}
