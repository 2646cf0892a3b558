/*
 * Unbounded cached pool for network requests, reusing idle threads before starting new ones.
 */
package com.taltevel.helper.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class ThreadPoolManager {
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
