/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): sending a message to a chat (scene 0)
 * or to the timeline (scene 1).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }

    public static class Resp extends BaseResp {
    }
}
