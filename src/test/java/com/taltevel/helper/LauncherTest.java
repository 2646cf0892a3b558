/*
 * Checks OKGameLauncherActivity's two paths. A normal start shows a SplashView with a background,
 * opens MainActivity only after between 1.9 and 2.1 seconds, and finishes. A start with the flags
 * and extra set below opens MainActivity at once, passing the extra on with flags of its own.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void splashShowsThenGameOpens() {
        Activity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        assertTrue(shadow.getContentView() instanceof com.taltevel.helper.utils.SplashView);
        assertTrue(shadow.getContentView().getBackground() != null);
        // The main looper is paused, so the test moves its clock: nothing has been started after
        // 1900 ms, and MainActivity has been started by 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("com.taltevel.channel.MainActivity", shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void relaunchWithExtrasOpensGameMainAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OKGameLauncherActivity.class);
        // With these flags and an extra, the launcher starts MainActivity during setup; the
        // started intent must carry exactly the flags checked below, not these.
        intent.setFlags(0x30000000);
        intent.putExtra("from", "notification");
        Activity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class, intent).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.taltevel.channel.MainActivity", started.getComponent().getClassName());
        assertEquals(0x00020000, started.getFlags());
        assertEquals("notification", started.getStringExtra("from"));
        assertTrue(launcher.isFinishing());
    }
}
