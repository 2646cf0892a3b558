package com.taldatec.statistics.convert;

/**
 * 上报状态
 */
public class LKStatus {
	/**
	 * 服务器配置 logoutSendMethod 为 "1" 时为 true: 事件只写入缓存, 由轮询线程上报.
	 */
	public static volatile boolean priorityCeche = false;
}
