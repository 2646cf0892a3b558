/*
 * Callback interfaces a caller implements to learn the outcome of init, login, pay, exit and
 * logout.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

/**
 * 回调接口
 */
public class Listener {

	/**
	 * Besides the init outcome, this also carries account-switch results and logout.
	 */
	public interface InitListener {
		void onInitSuccess(InitInfo initInfo);

		void onInitFailed(String errorMsg);

		void onSwitchAccountSuccess(AuthInfo authInfo);

		void onSwitchAccountFailed(String errorMsg);

		void onLogoutSuccess();
	}

	/**
	 * onloginFailed keeps its lowercase spelling; implementers must match it exactly.
	 */
	public interface LoginListener {
		void onLoginSuccess(AuthInfo authInfo);

		void onloginFailed(String errorMsg);

		void onLoginCancel();
	}

	public interface PayListener {
		void onPaySuccess(PayInfo payInfo);

		void onPayFailed(String errorMsg);

		void onPayCancel();
	}

	public interface ExitListener {
		void onExitSuccess();

		void onExitCancel();
	}

	public interface LogoutListener {
		void onLogoutSuccess();
	}
}
