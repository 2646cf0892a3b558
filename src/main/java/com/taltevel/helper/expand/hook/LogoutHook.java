/*
 * Argument-less callback for the logout event.
 */
package com.taltevel.helper.expand.hook;

/**
 * Callback for the Logout event.
 */
public interface LogoutHook {
    void onLogout();
}
