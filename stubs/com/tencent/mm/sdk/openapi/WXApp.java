/*
 * Stand-in for the WeChat app (another program), behind WeChat's open SDK: it keeps every request
 * it is sent and answers as WeChat does, by starting the sending app's <package>.wxapi.WXEntryActivity
 * with the response in the intent's extras. Its user shares (ERR_OK) unless a test sets answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXApp implements IWXAPI {
    /** The API level this WeChat reports: high enough to share to the timeline. */
    public static final int SUPPORT_API = 0x21020001;
    /** Every request sent to WeChat, in order. */
    public static final List<BaseReq> received = Collections.synchronizedList(new ArrayList<BaseReq>());
    /** What WeChat's user does with the next request (a BaseResp.ErrCode value). */
    public static int answer = BaseResp.ErrCode.ERR_OK;

    private static final String EXTRA_APP_ID = "_wxapi_appid";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    private final Context context;
    private final String appId;

    WXApp(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        return appId != null && appId.length() > 0;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Fixed true in this stub, while the SDK checks whether WeChat is actually installed.
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORT_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        received.add(req);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_ERR_CODE, answer);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        // This stub always builds a SendMessageToWX.Resp and never calls onReq; the SDK dispatches
        // either a request or a response, depending on the command in the intent.
        handler.onResp(resp);
        return true;
    }
}
