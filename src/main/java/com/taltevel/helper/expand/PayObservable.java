/*
 * The same staged pattern as login, for payment: before with PayParams, success with PayInfo,
 * failure with a message. Each pairs add and remove of the PayHook type with notify.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.modle.PayParams;

/**
 * Registration and notification of Pay hooks.
 */
public interface PayObservable {

    interface PayBefore {
        void addPayBefore(PayHook.PayBeforeHook payBefore);

        void removePayBefore(PayHook.PayBeforeHook payBefore);

        void notifyPayBefore(PayParams payParams);
    }

    interface PaySuccess {
        void addPaySuccess(PayHook.PaySuccessHook paySuccess);

        void removePaySuccess(PayHook.PaySuccessHook paySuccess);

        void notifyPaySuccess(PayInfo payInfo);
    }

    interface PayFailed {
        void addPayFailed(PayHook.PayFailedHook payFailed);

        void removePayFailed(PayHook.PayFailedHook payFailed);

        void notifyPayFailed(String message);
    }
}
