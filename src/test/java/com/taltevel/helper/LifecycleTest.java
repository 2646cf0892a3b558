/*
 * Runs both Unity-side activities through one lifecycle script and checks two records of it: the
 * hooks registered on PluginInterface, and the lines the channel SDK logs under the U8SDK tag.
 * Only callbacks with a registered hook show up in the first record, while the second shows every
 * step the channel receives.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.expand.hook.ActivityLifecycleHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Each Unity-side activity hands its callbacks to PluginInterface, its hooks and the channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void activitiesForwardCallbacksToHooksAndChannel() {
        // The same script runs for each activity class; ShadowLog.clear keeps one pass's U8SDK
        // lines out of the next pass's check.
        for (Class<? extends Activity> type : List.of(OKUnityActivity.class, OKUnityPlayerNativeActivity.class)) {
            ShadowLog.clear();
            List<String> seen = new ArrayList<>();
            ActivityLifecycleHook.ActivityCreateHook create = a -> seen.add("create");
            ActivityLifecycleHook.ActivityRestartHook restart = a -> seen.add("restart");
            ActivityLifecycleHook.ActivityPauseHook pause = a -> seen.add("pause");
            ActivityLifecycleHook.ActivityNewIntentHook newIntent = i -> seen.add("newIntent");
            ActivityLifecycleHook.ActivityResultHook result = (req, res, data) -> seen.add("result " + req);
            ActivityLifecycleHook.ActivityDestroyHook destroy = a -> seen.add("destroy");
            ActivityLifecycleHook.RequestPermissionsResultHook permission = (req, p, g) -> seen.add("permission " + req + " " + g[0]);
            PluginInterface plugin = PluginInterface.getInstance();
            plugin.addActivityCreate(create);
            // The create hook is added twice, yet "create" appears once in the expected list, so a
            // duplicate registration is not called twice.
            plugin.addActivityCreate(create);
            plugin.addActivityRestart(restart);
            plugin.addActivityPause(pause);
            plugin.addActivityNewIntent(newIntent);
            plugin.addActivityResult(result);
            plugin.addActivityDestroy(destroy);
            plugin.addRequestPermissionsResult(permission);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            controller.pause().stop().restart().resume().newIntent(new Intent());
            // The activity result goes straight through PluginInterface; both the hook and the
            // channel see request 7 with RESULT_OK, which is -1.
            plugin.onActivityResult(7, Activity.RESULT_OK, null);
            // The denied permission result, -1, reaches the hook but leaves no line in the
            // channel's log.
            controller.get().onRequestPermissionsResult(3, new String[] {"android.permission.CAMERA"}, new int[] {-1});
            controller.pause().stop().destroy();
            plugin.removeActivityCreate(create);
            plugin.removeActivityRestart(restart);
            plugin.removeActivityPause(pause);
            plugin.removeActivityNewIntent(newIntent);
            plugin.removeActivityResult(result);
            plugin.removeActivityDestroy(destroy);
            plugin.removeRequestPermissionsResult(permission);
            // No hooks for start, resume or stop are registered, so those steps are absent here;
            // the first pause comes before restart because the controller pauses and stops before
            // it restarts.
            assertEquals(type.getSimpleName(), List.of("create", "pause", "restart", "newIntent", "result 7", "permission 3 -1", "pause", "destroy").toString(),
                    seen.toString());
            List<String> channel = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8SDK")) {
                channel.add(item.msg);
            }
            // The channel's log begins at onStart, with no creation line, and includes the result
            // with its request and result codes.
            assertEquals(type.getSimpleName(), List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                    "onResume", "onNewIntent", "onActivityResult 7 -1", "onPause", "onStop", "onDestroy").toString(),
                    channel.toString());
        }
    }
}
