/*
 * Checks the device and package reports that Utils sends to Unity. Each unity_check action returns
 * a JSON object to the game object named at init, read back from the UnityPlayer log tag. Action 1
 * hashes the signature and APK, 2 lists running tasks and services, 3 reports root, 4 hashes a
 * given file and 5 names the starter activity, while unknown actions return only the action
 * number. A further call keeps the install id in a file and calls back without reporting.
 */
package com.lk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity game;

    @Before
    public void setUp() {
        // ShadowLog is cleared so that log counts start at zero for each test.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        ShadowLog.clear();
    }

    /** Runs one check from Unity and returns the JSON that reached Checker.onCheckFinish (bounded wait). */
    private JSONObject check(int action, String data) throws Exception {
        // Counts Unity messages first, then polls up to 200 times at 50 ms (10 s) for one more;
        // exactly one new message must arrive.
        int before = ShadowLog.getLogsForTag("UnityPlayer").size();
        new Utils().unity_check(action, data);
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("UnityPlayer").size() == before; i++) {
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        assertEquals(before + 1, logs.size());
        String msg = logs.get(before).msg;
        assertTrue(msg, msg.startsWith("Checker.onCheckFinish("));
        // The argument between "Checker.onCheckFinish(" and the closing parenthesis is parsed as
        // JSON.
        return new JSONObject(msg.substring("Checker.onCheckFinish(".length(), msg.length() - 1));
    }

    private static String md5(byte[] data) throws Exception {
        // %032X gives 32 upper-case hex digits, zero-padded, so a digest with leading zero bytes
        // keeps its full length; BigInteger(1, ...) treats the bytes as positive.
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static ActivityManager.RunningTaskInfo task(String pkg, String cls) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(pkg, cls);
        return t;
    }

    private static boolean suOnPath() {
        // Gives the expected root flag: true when any directory on PATH holds an executable su.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unityChecksReportToTheObjectSetByInit() throws Exception {
        // unity_init names the receiver, so reports arrive as Checker.onCheckFinish.
        new Utils().unity_init("Checker");
        Signature sign = new Signature("30820102a0030201");
        // The signature is put into the package info that the package manager hands out, so action
        // 1 hashes these bytes.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[] {sign};
        File apk = new File(game.getPackageResourcePath());
        JSONObject one = check(1, null);
        assertEquals(1, one.getInt("action"));
        assertEquals(md5(sign.toByteArray()), one.getString("signature"));
        // The APK hash is empty when the resource path is not a regular file.
        assertEquals(apk.isFile() ? md5(Files.readAllBytes(apk.toPath())) : "", one.getString("apk"));

        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // Action 2 reports each running task's top activity and each running service as
        // packagename and classname pairs.
        shadowOf(am).setTasks(Arrays.asList(task("com.example.game", "com.example.game.Main")));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.tool", "com.example.tool.Speeder");
        shadowOf(am).setServices(Arrays.asList(service));
        JSONObject two = check(2, null);
        assertEquals("[{\"packagename\":\"com.example.game\",\"classname\":\"com.example.game.Main\"}]",
                two.getJSONArray("app").toString());
        assertEquals("[{\"packagename\":\"com.example.tool\",\"classname\":\"com.example.tool.Speeder\"}]",
                two.getJSONArray("service").toString());

        assertEquals(suOnPath(), check(3, null).getBoolean("root"));

        File dll = tmp.newFile("game.dll");
        Files.write(dll.toPath(), "assembly".getBytes());
        // Action 4 takes a file path as data and reports it with the MD5 of its content.
        JSONObject four = check(4, dll.getPath());
        assertEquals(dll.getPath(), four.getJSONObject("dll").getString("name"));
        assertEquals(md5("assembly".getBytes()), four.getJSONObject("dll").getString("md5"));

        // With a calling activity set, action 5 reports that activity.
        shadowOf(game).setCallingActivity(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        JSONObject five = check(5, null);
        assertEquals("com.example.launcher", five.getString("packagename"));
        assertEquals("com.example.launcher.Home", five.getString("classname"));
    }

    @Test
    public void starterFallsBackToTheRecentTaskBeforeThisOne() throws Exception {
        Utils.init("Checker");
        ActivityManager.RecentTaskInfo self = new ActivityManager.RecentTaskInfo();
        // With no calling activity, the first recent task is this app's own and is passed over, so
        // the next one is reported.
        self.baseIntent = new Intent().setClassName(game.getPackageName(), "com.taltevel.helper.OKUnityActivity");
        ActivityManager.RecentTaskInfo before = new ActivityManager.RecentTaskInfo();
        before.baseIntent = new Intent().setClassName("com.example.store", "com.example.store.Open");
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Arrays.asList(self, before));
        JSONObject five = check(5, null);
        assertEquals("com.example.store", five.getString("packagename"));
        assertEquals("com.example.store.Open", five.getString("classname"));
    }

    @Test
    public void missingFileAndUnknownActionsGiveBareResults() throws Exception {
        Utils.init("Checker");
        JSONObject dll = check(4, new File(tmp.getRoot(), "missing.dll").getPath()).getJSONObject("dll");
        // A missing file still gets a dll entry, just without md5.
        assertFalse(dll.has("md5"));
        assertEquals("{\"action\":9}", check(9, null).toString());
    }

    @Test
    public void deviceInfoActionTellsUnityNothingKeepsTheInstallIdAndCallsBack() throws Exception {
        Utils.init("Checker");
        File install = new File(game.getFilesDir(), "INSTALLATION");
        CountDownLatch done = new CountDownLatch(1);
        // Called with this action code, no data and a completion callback, then waited on for up
        // to 10 s.
        Utils.check(game, 0xBABEC0DE, null, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The INSTALLATION file holds exactly Utils.id.
        assertEquals(Utils.id(game), new String(Files.readAllBytes(install.toPath())));
        // The next Unity message is still the action 9 report.
        assertEquals("{\"action\":9}", check(9, null).toString());

        // checkSystemInfo returns bytes whose lines start with the os.name property and end with
        // the package name.
        String[] signature = new String(Utils.checkSystemInfo(game)).split("\n");
        assertEquals(System.getProperty("os.name"), signature[0]);
        assertEquals(game.getPackageName(), signature[signature.length - 1]);
    }
}
