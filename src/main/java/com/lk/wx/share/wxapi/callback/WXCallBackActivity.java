/*
 * Receives the WeChat SDK's callback intents, turns the share response's error code into an
 * outcome, reports it to either a Unity object or a Java listener, and then closes itself.
 * onCreate and onNewIntent hand each intent to the IWXAPI built from LKShareController.mAppId, and
 * that object calls back onReq or onResp on this activity. onResp reads the static callback fields
 * of LKShareController, so they must be set before the share starts.
 */
package com.lk.wx.share.wxapi.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lk.wx.share.wxapi.LKShareController;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXCallBackActivity extends Activity implements IWXAPIEventHandler {
	private String TAG="LK_WX_SHARE";
	/**
	 * Created only when an app id is present; while it is null, onNewIntent skips handling.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If no app id is set (for example after the process was restarted), api stays null, so
		// this intent is dropped and the empty screen closes at once.
		if(!TextUtils.isEmpty(LKShareController.mAppId)){
			api = WXAPIFactory.createWXAPI(this, LKShareController.mAppId, false);
			api.handleIntent(getIntent(), this);
		}else{
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current when the instance is reused, so the new intent
		// replaces the one seen in onCreate.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // COMMAND_GETMESSAGE_FROM_WX
			Log.i(TAG, "COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4: // COMMAND_SHOWMESSAGE_FROM_WX
			Log.i(TAG, "COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			Log.i(TAG, "onReq default");
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
	    // The switch itself only logs; every branch leaves result equal to resp.errCode, and the
	    // default branch carries codes such as ERR_SENT_FAILED on to the checks below.
	    int result = 0;
	    
	    switch (resp.errCode) {
	    case BaseResp.ErrCode.ERR_OK:
	      result = BaseResp.ErrCode.ERR_OK; 
	      Log.i(TAG, "ERR_OK");
	      break;
	    case BaseResp.ErrCode.ERR_USER_CANCEL:
	      result = BaseResp.ErrCode.ERR_USER_CANCEL;
	      Log.i(TAG, "ERR_USER_CANCEL");
	      break;
	    case BaseResp.ErrCode.ERR_AUTH_DENIED:
	      result = BaseResp.ErrCode.ERR_AUTH_DENIED;
	      Log.i(TAG, "ERR_AUTH_DENIED");
	      break;
	    default:
	      result = resp.errCode;
	      Log.i(TAG, "default");
	      break;
	    }
	    
		// The Unity target wins when both names are set, and the listener is used only otherwise.
		// For example, ERR_AUTH_DENIED sends "fail" to Unity through the last else, and on the
		// listener path it calls onShareFail.
		if(!TextUtils.isEmpty(LKShareController.callBackProject)&&!TextUtils.isEmpty(LKShareController.callBackMethod)){
		    if(result==BaseResp.ErrCode.ERR_OK){
				UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "success");
			}else if(result==BaseResp.ErrCode.ERR_SENT_FAILED){
				UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "fail");
			}else if(result==BaseResp.ErrCode.ERR_USER_CANCEL){
				UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "cancel");
			}else{
				UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "fail");
			}
		}else{
			// With neither target set, the outcome is dropped but the activity still finishes.
			if(LKShareController.callBackListener!=null){
			    if(result==BaseResp.ErrCode.ERR_OK){
			    	LKShareController.callBackListener.onShareSuccess("");
				}else if(result==BaseResp.ErrCode.ERR_AUTH_DENIED){
					LKShareController.callBackListener.onShareFail("");
				}else if(result==BaseResp.ErrCode.ERR_USER_CANCEL){
					LKShareController.callBackListener.onShareCancel("");
				}else{
					LKShareController.callBackListener.onShareFail("");
				}
			}
		}
		// Runs for every response, so the callback screen does not remain after the result is
		// delivered.
		finish();
	}
}
