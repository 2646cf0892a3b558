package com.taldatec.statistics.config;

import android.text.TextUtils;

public class UrlConfig {

	private static final String CHINA_URL = "http://data.tracker.example";
	private static String DEFAULT_URL = CHINA_URL;
	/**
	 * Fixed once when the class loads, so a later setUrl call never changes this address.
	 */
	public static final String GET_CONFIG_URL = DEFAULT_URL + "/getParameter";
	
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
		}
	}
}
