/*
 * Add and remove for EnterGameHook, plus a notify taking the same EnterGameParams that enterGame
 * receives.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.modle.EnterGameParams;

/**
 * Registration and notification of EnterGame hooks.
 */
public interface EnterGameObservable {
    void addEnterGame(EnterGameHook enterGame);

    void removeEnterGame(EnterGameHook enterGame);

    void notifyEnterGame(EnterGameParams enterGameParams);
}
