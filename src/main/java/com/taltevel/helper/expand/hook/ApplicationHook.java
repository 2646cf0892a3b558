/*
 * Single callback receiving the Application when the app is created.
 */
package com.taltevel.helper.expand.hook;

import android.app.Application;

/**
 * Callbacks for Application events, registered through the matching observable.
 */
public interface ApplicationHook {

    interface ApplicationCreateHook {
        void onApplicationCreate(Application application);
    }
}
