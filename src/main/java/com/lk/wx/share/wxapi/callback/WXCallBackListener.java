/*
 * Three share outcomes, success, failure and cancel, each delivered with a message string.
 */
package com.lk.wx.share.wxapi.callback;

/**
 * Share results for callers that initialised the share from Java (LKShareController.TALTEVELInitWX).
 */
public interface WXCallBackListener {
	void onShareSuccess(String msg);

	void onShareFail(String msg);

	void onShareCancel(String msg);
}
