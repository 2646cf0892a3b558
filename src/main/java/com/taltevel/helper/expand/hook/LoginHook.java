/*
 * Three single-method callbacks for a login's stages: before it starts, on success with AuthInfo,
 * and on failure with a message.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.modle.LoginParams;

/**
 * Callbacks for Login events, registered through the matching observable.
 */
public interface LoginHook {

    interface LoginBeforeHook {
        void onLoginBefore(LoginParams loginParams);
    }

    interface LoginSuccessHook {
        void onLoginSuccess(AuthInfo authInfo);
    }

    interface LoginFailedHook {
        void onLoginFailed(String message);
    }
}
