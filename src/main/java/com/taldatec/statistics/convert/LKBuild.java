package com.taldatec.statistics.convert;

/**
 * 版本信息
 *
 */
public class LKBuild {
	 /** Current version */
    public static final String VERSION = "1.3.3";
}
