/*
 * Bridges Unity and native callers to WxUtils for WeChat sharing. An init method stores the app
 * id, activity and callback data in fields, then registers the app through WxUtils. The share
 * methods turn string codes from Unity into WxUtils calls and pass the stored activity. Init must
 * run first, because the share methods read mActivity and WxUtils needs the API object built in
 * WXUtilsInit.
 */
package com.lk.wx.share.wxapi;

import android.app.Activity;
import android.util.Log;

import com.lk.wx.share.wxapi.callback.WXCallBackListener;
import com.unity3d.player.UnityPlayer;

public class LKShareController {

    /**
     * These are static, so values set by either init method are shared by every controller
     * instance.
     */
    public static String mAppId = "";
    public static WXCallBackListener callBackListener;
    public static String callBackProject = "";
    public static String callBackMethod = "";
    private Activity mActivity;
    private String TAG = "LK_WX_SHARE";

    public LKShareController() {

    }

    /**
     * Unity entry point. It stores the callback project and method names statically, then
     * initializes with UnityPlayer.currentActivity and a null listener.
     */
    public void TALTEVELInitUnityWX(String appid, String callBackProject, String callBackMethod) {
        Log.i(TAG, "TALTEVELInitUnityWX appid:" + appid);
        LKShareController.callBackProject = callBackProject;
        LKShareController.callBackMethod = callBackMethod;
        mActivity = UnityPlayer.currentActivity;

        this.TALTEVELInitWX(UnityPlayer.currentActivity, appid, null);
    }

    /**
     * 初始化微信sdk
     */
    public void TALTEVELInitWX(
            Activity activity,
            String appId,
            WXCallBackListener listener
    ) {
        Log.i(TAG, "TALTEVELInitWX appid:" + appId);
        callBackListener = listener;
        mActivity = activity;
        mAppId = appId;
        WxUtils.getInstance().WXUtilsInit(activity, appId);
    }

    /**
     *
     * @param type   0为好友，1为朋友圈
     * @param isPath 是相册里的路径还是url
     * @param path   图片路径或url
     */
    public void TALTEVELShareImage(
            String type,
            String isPath,
            String path,
            String url,
            String thumbImagePath
    ) {
        Log.i(TAG, "TALTEVELShareImage type:" + type + ";imagetype:" + isPath + ";imagepath:" + path + ";imageurl:" + url);
        // Type "0" selects scene 0, and any other value selects scene 1. isPath "0" shares the
        // local file at path; any other value downloads url. A null type or isPath throws here.
        if (type.equals("0")) {
            if (isPath.equals("0")) {
                // Only the friend-chat path passes thumbImagePath as a thumbnail; scene 1 uses the
                // three-argument overload.
                WxUtils.getInstance().sendImageWxImagePath(mActivity, path, 0, thumbImagePath);
            } else {
                WxUtils.getInstance().sendImageWxImageUrl(mActivity, url, 0);
            }
        } else {
            if (isPath.equals("0")) {
                WxUtils.getInstance().sendImageWxImagePath(mActivity, path, 1);
            } else {
                WxUtils.getInstance().sendImageWxImageUrl(mActivity, url, 1);
            }
        }
    }

    public void TALTEVELShareLink(String shareType, String title, String report, String iconPath,
            String url, String description) {
        Log.i(TAG, "TALTEVELShareLink type:" + shareType + ";title:" + title + ";description:" + report + ";imageurl:" + iconPath);
        // As with images, only "0" selects scene 0. report becomes the message description, and
        // WxUtils downloads iconPath as the thumbnail.
        if (shareType.equals("0")) {
            WxUtils.getInstance().sendWebPageWx(mActivity, url, title, report, iconPath, 0);
        } else {
            WxUtils.getInstance().sendWebPageWx(mActivity, url, title, report, iconPath, 1);
        }
    }

    /**
     * 分享文字到微信
     *
     * @param type        0为好友，1为朋友圈
     * @param description 分享内容
     */
    public void TALTEVELShareText(String type, String description, String extra) {
        Log.i(TAG, "TALTEVELShareText type:" + type + ";text:" + description);
        // Any value other than "0", including an empty string, sends the text to scene 1.
        if (type.equals("0")) {
            WxUtils.getInstance().sendWxText(description, 0);
        } else {
            WxUtils.getInstance().sendWxText(description, 1);
        }
    }

}
