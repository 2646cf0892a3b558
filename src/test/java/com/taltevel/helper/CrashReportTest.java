/*
 * Exercises CrashHandler and CrashHandlerProxy against StubServer. A crash on a plain thread must
 * be uploaded to /crash and /crashinfo before the earlier default handler runs, and the saved
 * report files must then be cleared. The handler must still install when its native library cannot
 * link to it. The proxy activity must report a native crash and then finish.
 */
package com.taltevel.helper;

import static com.taltevel.helper.ChannelJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.exception.CrashHandlerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * True once any recorded /crash request contains text.
     */
    static boolean uploaded(String text) {
        return new ArrayList<>(StubServer.received).stream().anyMatch(r -> r.startsWith("/crash ") && r.contains(text));
    }

    @Test
    public void uncaughtExceptionIsSavedAndUploaded() throws Exception {
        StubServer.start(StubServer.PORT);
        // one process runs many app starts here: hand the handler no earlier copy of itself, but a
        // default handler (the one that ends the process) that notes what had reached the server
        List<Boolean> reportedBeforeDefault = new ArrayList<>();
        // This is the handler CrashHandler chains to; it records whether both uploads had already
        // arrived when it ran, so a single true shows reporting happened before the crash was
        // passed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reportedBeforeDefault.add(uploaded("CrashReason=boom in game thread")
                && new ArrayList<>(StubServer.received).stream().anyMatch(r -> r.startsWith("/crashinfo "))));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in game thread");
        });
        crashing.start();
        // join returns only after the thread's uncaught-exception handling has ended, so the list
        // is complete here.
        crashing.join();
        assertEquals(List.of(true), reportedBeforeDefault);
        await(() -> uploaded("CrashReason=boom in game thread"));
        assertTrue(uploaded("ApplicationPackageName=com.taldatec.ss"));
        // substring(11) drops "/crashinfo "; crashType is Base64 text, read with the MIME decoder,
        // which ignores line breaks in the encoded text.
        await(() -> new ArrayList<>(StubServer.received).stream().anyMatch(r -> r.startsWith("/crashinfo ") && new String(
                Base64.getMimeDecoder().decode(StubServer.form(r.substring(11)).get("crashType"))).endsWith("IllegalStateException: boom in game thread")));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "buginfor");
        // Saved reports under the cache's buginfor directory are deleted after upload, while the
        // directory itself stays.
        await(() -> dir.list().length == 0);
        assertTrue(dir.isDirectory());
    }

    @Test
    public void handlerServesWhenItsNativeLibraryCannotLink() throws Exception {
        // a second copy of the class, in a loader of its own: the library, already linked to the
        // app's copy, cannot link to it (as on a device with no build of it for its ABI)
        ClassLoader loader = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only CrashHandler is defined anew from target/classes; every other class still
                // comes from the parent loader.
                return name.equals(CrashHandler.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }
        };
        Class<?> copy = Class.forName(CrashHandler.class.getName(), true, loader);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        copy.getMethod("init", Context.class).invoke(copy.getMethod("getInstance").invoke(null), RuntimeEnvironment.getApplication());
        // init still installs this copy as the default handler although its native part cannot
        // link; the earlier handler is then put back for later tests.
        assertSame(copy, Thread.getDefaultUncaughtExceptionHandler().getClass());
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void nativeCrashProxySubmitsAndFinishes() throws Exception {
        StubServer.start(StubServer.PORT);
        // Setting up the proxy activity is enough: it uploads a Native Crash report and then
        // finishes itself.
        Activity proxy = Robolectric.buildActivity(CrashHandlerProxy.class).setup().get();
        await(() -> uploaded("CrashReason=Native Crash"));
        await(proxy::isFinishing);
    }
}
