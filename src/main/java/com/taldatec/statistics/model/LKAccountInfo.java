/*
 * Holds one process-wide set of account fields as strings, created lazily on the first getInstance
 * call and then read and written through plain getters and setters. toMap copies the four current
 * values into a map under keys matching the field names, reusing one map held by the instance.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

public class LKAccountInfo {

	private static LKAccountInfo _instance;

	private String passportId = "";
	private String passportName = "";
	private String passportType = "";
	private String passportBalance = "0";
	private Map<String, String> accountInfo = new HashMap<String, String>();

	private LKAccountInfo() {
	}

	public static LKAccountInfo getInstance() {

		if (_instance == null) {

			synchronized (LKAccountInfo.class) {

				// The second null check under the class lock stops two threads that both saw null
				// from each building an instance.
				if (_instance == null)
					_instance = new LKAccountInfo();
			}
		}
		return _instance;
	}

	public String getPassportBalance() {
		return passportBalance;
	}

	public String getPassportId() {
		return passportId;
	}

	public String getPassportName() {
		return passportName;
	}

	public String getPassportType() {
		return passportType;
	}

	public void setPassportBalance(String passportBalance) {
		this.passportBalance = passportBalance;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}

	public void setPassportName(String passportName) {
		this.passportName = passportName;
	}

	public void setPassportType(String passportType) {
		this.passportType = passportType;
	}

	public Map<String, String> toMap() {

		accountInfo.clear();

		accountInfo.put("passportId", this.passportId);
		accountInfo.put("passportName", this.passportName);
		accountInfo.put("passportType", this.passportType);
		accountInfo.put("passportBalance", this.passportBalance);

		return accountInfo;
	}

}
