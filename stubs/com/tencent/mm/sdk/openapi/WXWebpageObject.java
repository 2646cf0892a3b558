/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): a link to a web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
