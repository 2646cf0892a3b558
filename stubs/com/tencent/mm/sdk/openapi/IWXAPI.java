/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): the WeChat app is another program and
 * is not rebuilt. WXApp plays the app: it takes each request and answers through the app's
 * <package>.wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
