/*
 * Names of string resources held as byte arrays, encoded with the platform default charset by
 * getBytes().
 */
package com.taltevel.helper.utils;

/**
 * 字符串资源名: 游戏启动类、移动MM入口类、游戏主界面类
 */
public class Define {
	public static final byte[] gameClassName = "ok_game_class_name".getBytes();
	public static final byte[] cmccEnterName = "ok_cmcc_enter_name".getBytes();
	public static final byte[] gameMainName = "ok_game_main_name".getBytes();
}
