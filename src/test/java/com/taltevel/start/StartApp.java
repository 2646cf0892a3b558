/*
 * Runs as a plain program: main runs the start test through JUnitCore, prints each failure's trace
 * and exits with 0 or 1. The test starts StubServer, opens OKGameLauncherActivity with the
 * package's launch intent and lets two seconds of main-looper time pass so the launcher moves on.
 * It builds whatever activity was started, from that same intent, and presses every button except
 * Exit, settling after each press so the answers get logged. It then prints the whole log.
 */
package com.taltevel.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltevel.helper.OKGameLauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start: launches the app from its launcher activity under Robolectric (in place of a device),
 * follows it to the next screen, presses each button there, and prints the buttons and the log.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer.start(StubServer.PORT);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(OKGameLauncherActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The started intent is read from the application's shadow, which records activities
        // started anywhere in the app.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("launcher opened " + next.getComponent().getClassName());
        ActivityController<?> screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
        settle();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        // The first child of the content view is taken as the button container; only its direct
        // Button children are pressed, and other views there are skipped.
        ViewGroup buttons = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            if (v instanceof Button && !"Exit".contentEquals(((Button) v).getText())) {
                System.out.println("button: " + ((Button) v).getText());
                v.performClick();
                settle();
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }

    /** Lets the SDK's background requests and their main-thread answers finish. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 100 ms sleep plus a looper idle give background requests about two
        // seconds to post their answers.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
