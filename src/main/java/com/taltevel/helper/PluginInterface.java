/*
 * Singleton bridge between the game-facing BaseInterface and the PlatformState singleton. Init,
 * login, logout, exit and pay pass their activity and listener straight to the platform. Login and
 * pay first run the base class's before-hooks. The enter-game, create-role and level-up hooks let
 * the base act first and then submit a numeric report code. Each lifecycle callback runs the base
 * handler and then repeats the call to the platform state.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Logger;

/**
 * 接口函数调用
 */
public class PluginInterface extends BaseInterface {
	/**
	 * Static and set only in onInit, so it stays null until init has run.
	 */
	public static Activity mActivity = null;
	
	private PluginInterface() {}

	/**
	 * The holder class is initialised only on the first getInstance call, and JVM class
	 * initialisation ensures that one instance is created even under concurrent calls.
	 */
	private static final class PluginInterfaceHolder {
		private static final PluginInterface INSTANCE = new PluginInterface();
	}

	public static final PluginInterface getInstance() {
		return PluginInterfaceHolder.INSTANCE;
	}

	@Override
	protected void onInit(Activity activity, InitParams params, final Listener.InitListener callback) {
		// Only the activity and callback reach the platform; the init params are not passed on.
		mActivity = activity;
		PlatformState.getInstance().init(mActivity, callback);
	}
	
	@Override
	public void TALTEVELExit(Activity activity, Listener.ExitListener callback) {
		PlatformState.getInstance().exit(activity, callback);
	}

	@Override
	public void TALTEVELLogout(Activity activity, String extra, Listener.LogoutListener callback) {
		// extra is dropped; the platform receives just the activity and listener.
		PlatformState.getInstance().logout(activity, callback);
	}

	@Override
	public void TALTEVELLogin(Activity activity, LoginParams params, Listener.LoginListener callback) {
		// The login params reach the login-before hooks; only the activity and callback reach the platform.
		notifyLoginBefore(params);
		PlatformState.getInstance().login(activity, callback);
	}

	@Override
	public void TALTEVELPay(Activity activity, PayParams params, Listener.PayListener callback) {
		// Calling toString throws if params is null, so pay requires non-null params.
		Logger.d("PayParams:" + params.toString());
		// Pay-before hooks see the params before the platform starts the payment with them.
		notifyPayBefore(params);
		PlatformState.getInstance().pay(activity, params, callback);
	}

	@Override
	protected void enterGame() {
		// Base handling runs before the code is submitted, and each of the three report hooks
		// sends its own code: 2, 3 or 4.
		super.enterGame();
		// 上报进入游戏
		PlatformState.getInstance().submit(3);
	}
	
	@Override
	protected void createRole() {
		super.createRole();
		// 上报创建角色
		PlatformState.getInstance().submit(2);
	}
	
	@Override
	protected void updatelevel() {
		super.updatelevel();
		// 上报角色升级
		PlatformState.getInstance().submit(4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Like every lifecycle forward below, the base class handles the event first and then the
		// platform state receives the same arguments.
		PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		PlatformState.getInstance().onCreate(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		PlatformState.getInstance().onDestory(activity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PlatformState.getInstance().onNewIntent(intent);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		PlatformState.getInstance().onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		PlatformState.getInstance().onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		PlatformState.getInstance().onResume(activity);
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		PlatformState.getInstance().onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		PlatformState.getInstance().onStop(activity);
	}

}
