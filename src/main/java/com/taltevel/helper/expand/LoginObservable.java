/*
 * Three observables for the stages of a login: before with its LoginParams, success with AuthInfo,
 * and failure with a message. Each pairs add and remove of the matching LoginHook type with
 * notify.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.expand.hook.LoginHook;
import com.taltevel.helper.modle.LoginParams;

/**
 * Registration and notification of Login hooks.
 */
public interface LoginObservable {

    interface LoginBefore {
        void addLoginBefore(LoginHook.LoginBeforeHook loginBefore);

        void removeLoginBefore(LoginHook.LoginBeforeHook loginBefore);

        void notifyLoginBefore(LoginParams loginParams);
    }

    interface LoginSuccess {
        void addLoginSuccess(LoginHook.LoginSuccessHook loginSuccess);

        void removeLoginSuccess(LoginHook.LoginSuccessHook loginSuccess);

        void notifyLoginSuccess(AuthInfo authInfo);
    }

    /**
     * notifyLoginFailed takes only the error text.
     */
    interface LoginFailed {
        void addLoginFailed(LoginHook.LoginFailedHook loginFailed);

        void removeLoginFailed(LoginHook.LoginFailedHook loginFailed);

        void notifyLoginFailed(String message);
    }
}
