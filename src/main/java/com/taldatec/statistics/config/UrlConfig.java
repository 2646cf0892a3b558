package com.taldatec.statistics.config;

import android.text.TextUtils;

public class UrlConfig {

	private static final String CHINA_URL = "http://data.tracker.example";
	private static String DEFAULT_URL = CHINA_URL;
	/**
	 * Follows the server address, so setUrl moves it too.
	 */
	public static String GET_CONFIG_URL = DEFAULT_URL + "/getParameter";
	
	/**
	 * 得到服务器地址
	 * @return
	 */
	public static String getUrl(){
		return DEFAULT_URL;
	}
	
	/**
	 * 设置服务器地址
	 * @param url
	 */
	public static void setUrl(String url) {
		if(!TextUtils.isEmpty(url)){
			DEFAULT_URL = url;
			GET_CONFIG_URL = DEFAULT_URL + "/getParameter";
		}
	}
}
