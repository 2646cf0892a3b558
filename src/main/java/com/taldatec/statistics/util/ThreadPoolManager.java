/*
 * Cached pool shared across the SDK: it reuses idle threads and adds new ones without limit.
 */
package com.taldatec.statistics.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计SDK的共享线程池(网络请求, 设备信息获取)
 */
public class ThreadPoolManager {

	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

}
