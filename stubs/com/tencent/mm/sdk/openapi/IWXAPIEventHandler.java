/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): the handler that handleIntent calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
