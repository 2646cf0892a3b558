package com.taldatec.t3;

import com.taltevel.helper.utils.Helper;
import com.unity3d.player.UnityPlayer;

/**
 * Settings of the photo upload: the clip button's word, the cloud bucket the photos go to, and the
 * sign server, read from photo.sign.url in assets/ok_config.cfg.
 */
public class SelectPhoto
{
	// 裁剪按钮的文字
	public static final String	CLIPTEXT	= "裁剪";
	// 云端存放图片的 bucket
	public static final String	BUCKET		= "photo";
	// 删除签名服务器
	public static final String	SIGNURL		= Helper.getPrePayUrl(UnityPlayer.currentActivity, "photo.sign.url");
}
