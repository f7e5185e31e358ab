package com;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The Application base of PF5BleApplication. It follows the activity lifecycle callbacks, so
 * getTopActivity() is the activity last resumed, until it is destroyed.
 */
public class AppApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private Activity topActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    public void onActivityDestroyed(Activity activity) {
        if (topActivity == activity)
            topActivity = null;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
