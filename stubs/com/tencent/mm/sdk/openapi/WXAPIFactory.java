/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): makes the api object for an app id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // In this stub checkSignature is ignored; the SDK uses it to check the signature of the
        // installed WeChat.
        return new WXApp(context, appId);
    }
}
