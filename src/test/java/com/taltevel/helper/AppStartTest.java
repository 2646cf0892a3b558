/*
 * Checks what the app's start leaves behind under Robolectric: the Application is a U8Application,
 * BaseApplication has registered itself, User holds the ids and channel version read at start,
 * Logger is in mode 1, and CrashHandler is the default uncaught-exception handler.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.u8.sdk.U8Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void proxyApplicationRunsBaseApplication() {
        // Robolectric creates the application named in the manifest and runs its onCreate before
        // the test body, so every value checked below was set during that start.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof U8Application);
        assertNotNull(BaseApplication.getBaseApplication());
        assertEquals("1001", User.appId);
        assertEquals("18", User.channelId);
        assertEquals("2269", User.gameId);
        assertEquals("1.0.0", User.channelVersion);
        assertEquals(1, Logger.getLogMode());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.taltevel.helper.exception.CrashHandler);
    }
}
