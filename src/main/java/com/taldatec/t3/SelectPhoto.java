package com.taldatec.t3;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Properties;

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
	public static final String	SIGNURL		= configValue("photo.sign.url");

	private static String configValue(String key)
	{
		Properties props = new Properties();
		try
		{
			props.load(UnityPlayer.currentActivity.getAssets().open("ok_config.cfg"));
		} catch (IOException e)
		{
			Log.e("updater", "not find ok_config.cfg file on assets dir !");
		}
		return props.getProperty(key, "");
	}
}
