package com.taltevel.helper;

import static com.taltevel.helper.ChannelJobsTest.await;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.exception.CrashHandlerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    static boolean uploaded(String text) {
        return new ArrayList<>(StubServer.received).stream().anyMatch(r -> r.startsWith("/crash ") && r.contains(text));
    }

    @Test
    public void uncaughtExceptionIsSavedAndUploaded() throws Exception {
        StubServer.start(StubServer.PORT);
        // one process runs many app starts here: hand the handler no earlier copy of itself
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in game thread");
        });
        crashing.start();
        crashing.join();
        await(() -> uploaded("CrashReason=boom in game thread"));
        assertTrue(uploaded("ApplicationPackageName=com.taldatec.ss"));
        await(() -> new ArrayList<>(StubServer.received).stream().anyMatch(r -> r.startsWith("/crashinfo ") && new String(
                Base64.getMimeDecoder().decode(StubServer.form(r.substring(11)).get("crashType"))).endsWith("IllegalStateException: boom in game thread")));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "buginfor");
        await(() -> dir.list().length == 0);
        assertTrue(dir.isDirectory());
    }

    @Test
    public void nativeCrashProxySubmitsAndFinishes() throws Exception {
        StubServer.start(StubServer.PORT);
        Activity proxy = Robolectric.buildActivity(CrashHandlerProxy.class).setup().get();
        await(() -> uploaded("CrashReason=Native Crash"));
        await(proxy::isFinishing);
    }
}
