/*
 * One-method callback receiving the parameters for entering the game.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.modle.EnterGameParams;

/**
 * Callback for the EnterGame event.
 */
public interface EnterGameHook {
    void enterGame(EnterGameParams enterGameParams);
}
