/*
 * Add and remove for LogoutHook, plus an argument-less notify matching onLogout.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.LogoutHook;

/**
 * Registration and notification of Logout hooks.
 */
public interface LogoutObservable {
    void addLogout(LogoutHook logout);

    void removeLogout(LogoutHook logout);

    void notifyLogout();
}
