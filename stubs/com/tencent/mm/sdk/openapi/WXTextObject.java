/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): a text message.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }
}
