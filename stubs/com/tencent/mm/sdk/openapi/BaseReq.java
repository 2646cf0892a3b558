/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): a request sent to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
