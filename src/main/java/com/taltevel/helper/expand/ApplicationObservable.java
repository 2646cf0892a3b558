/*
 * Add and remove for ApplicationCreateHook, plus a notify that takes the created Application.
 */
package com.taltevel.helper.expand;

import android.app.Application;
import com.taltevel.helper.expand.hook.ApplicationHook;

/**
 * Registration and notification of Application hooks.
 */
public interface ApplicationObservable {

    interface ApplicationCreate {
        void addApplicationCreate(ApplicationHook.ApplicationCreateHook applicationCreate);

        void removeApplicationCreate(ApplicationHook.ApplicationCreateHook applicationCreate);

        void notifyApplicationCreate(Application application);
    }
}
