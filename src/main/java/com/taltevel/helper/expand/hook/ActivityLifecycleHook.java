/*
 * One single-method callback per activity event; most receive the Activity, while the result,
 * new-intent and permission callbacks receive only the event's data.
 */
package com.taltevel.helper.expand.hook;

import android.app.Activity;
import android.content.Intent;

/**
 * Callbacks for ActivityLifecycle events, registered through the matching observable.
 */
public interface ActivityLifecycleHook {

    interface ActivityCreateHook {
        void onCreate(Activity activity);
    }

    interface ActivityStartHook {
        void onStart(Activity activity);
    }

    interface ActivityRestartHook {
        void onRestart(Activity activity);
    }

    interface ActivityResumeHook {
        void onResume(Activity activity);
    }

    /**
     * data is null when the launched activity returned no Intent.
     */
    interface ActivityResultHook {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface ActivityNewIntentHook {
        void onNewIntent(Intent newIntent);
    }

    interface ActivityPauseHook {
        void onPause(Activity activity);
    }

    interface ActivityStopHook {
        void onStop(Activity activity);
    }

    interface ActivityDestroyHook {
        void onDestroy(Activity activity);
    }

    /**
     * permission and grantResults line up by index.
     */
    interface RequestPermissionsResultHook {
        void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults);
    }
}
