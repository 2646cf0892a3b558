/*
 * Wraps the chosen login type; toString prints it, e.g. "LoginParams [loginType=QQ]".
 */
package com.taltevel.helper.modle;

/**
 * 登录参数: 登录方式
 */
public class LoginParams {

	public enum LoginType {
		COMMON, QQ, WX
	}

	private LoginType loginType;

	public LoginParams(LoginType loginType) {
		this.loginType = loginType;
	}

	@Override
	public String toString() {
		return "LoginParams [loginType=" + loginType + "]";
	}
}
