/*
 * Mutable static fields shared across the process; strings start as "" and numbers as 0 until set.
 * PrePayInfoWithJava copies several of them when it is built.
 */
package com.taltevel.helper.utils;

/**
 * 当前应用、渠道、账号与角色信息
 */
public class User {
	public static String appId = "";
	public static String channelId = "";
	public static String gameId = "";
	public static String channelVersion = "";
	public static String userId = "";
	/**
	 * Sent as userId in the pre-pay form.
	 */
	public static String channelUserId = "";
	public static String serverId = "";
	public static String serverName = "";
	public static String roleId = "";
	public static String roleName = "";
	public static int roleLevel;
	public static int roleVip;
	public static long createRoleTime;
	public static String roleProfession = "";
	public static String roleCareer = "";
	public static String roleUnion = "";
	public static String roleBalance = "";
	public static String roleGender = "";
	public static String roleFaction = "";
}
