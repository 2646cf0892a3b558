/*
 * Three single-method callbacks for a payment's stages: before it with PayParams, on success with
 * PayInfo, and on failure with a message.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.PayParams;

/**
 * Callbacks for Pay events, registered through the matching observable.
 */
public interface PayHook {

    interface PayBeforeHook {
        void onPayBefore(PayParams payParams);
    }

    interface PaySuccessHook {
        void onPaySuccess(PayInfo payInfo);
    }

    interface PayFailedHook {
        void onPayFailed(String message);
    }
}
