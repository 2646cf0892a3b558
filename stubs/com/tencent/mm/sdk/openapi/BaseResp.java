/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): WeChat's answer to a request.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    /**
     * Only four codes are defined in this stub; the SDK also defines ERR_COMM and ERR_UNSUPPORT.
     */
    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_SENT_FAILED = -3;
        public static final int ERR_AUTH_DENIED = -4;
    }
}
