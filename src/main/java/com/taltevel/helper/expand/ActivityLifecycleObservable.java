/*
 * One observable interface per activity event: in each, add and remove take the matching hook type
 * from ActivityLifecycleHook, and notify takes the same arguments as that hook's callback.
 * Splitting the events lets an implementer support only those it needs.
 */
package com.taltevel.helper.expand;

import android.app.Activity;
import android.content.Intent;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;

/**
 * Registration and notification of ActivityLifecycle hooks.
 */
public interface ActivityLifecycleObservable {

    /**
     * notifyActivityCreate takes the Activity that was created.
     */
    interface ActivityCreate {
        void addActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreate);

        void removeActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreate);

        void notifyActivityCreate(Activity activity);
    }

    interface ActivityStart {
        void addActivityStart(ActivityLifecycleHook.ActivityStartHook activityStart);

        void removeActivityStart(ActivityLifecycleHook.ActivityStartHook activityStart);

        void notifyActivityStart(Activity activity);
    }

    /**
     * Restart comes when a stopped activity is started again, before its start event.
     */
    interface ActivityRestart {
        void addActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestart);

        void removeActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestart);

        void notifyActivityRestart(Activity activity);
    }

    interface ActivityResume {
        void addActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResume);

        void removeActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResume);

        void notifyActivityResume(Activity activity);
    }

    /**
     * Unlike the per-activity events, this notify carries no Activity: only the request code,
     * result code and returned Intent, which may be null.
     */
    interface ActivityResult {
        void addActivityResult(ActivityLifecycleHook.ActivityResultHook activityResult);

        void removeActivityResult(ActivityLifecycleHook.ActivityResultHook activityResult);

        void notifyActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Also Activity-less: notify gets only the new Intent.
     */
    interface ActivityNewIntent {
        void addActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook activityNewIntent);

        void removeActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook activityNewIntent);

        void notifyActivityNewIntent(Intent newIntent);
    }

    interface ActivityPause {
        void addActivityPause(ActivityLifecycleHook.ActivityPauseHook activityPause);

        void removeActivityPause(ActivityLifecycleHook.ActivityPauseHook activityPause);

        void notifyActivityPause(Activity activity);
    }

    interface ActivityStop {
        void addActivityStop(ActivityLifecycleHook.ActivityStopHook activityStop);

        void removeActivityStop(ActivityLifecycleHook.ActivityStopHook activityStop);

        void notifyActivityStop(Activity activity);
    }

    interface ActivityDestroy {
        void addActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook activityDestroy);

        void removeActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook activityDestroy);

        void notifyActivityDestroy(Activity activity);
    }

    /**
     * Carries the request code with the permission and grant arrays; the arrays line up by index,
     * and both are empty when the request was interrupted.
     */
    interface RequestPermissionsResult {
        void addRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResult);

        void removeRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResult);

        void notifyRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults);
    }
}
