/*
 * Stand-in for the host app's Application. It is reachable through getInstance once created,
 * keeps the app's top activity through activity lifecycle callbacks, and starts FgBgMonitor so
 * that the monitor sees every activity.
 */
package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alipay.mobile.common.fgbg.FgBgMonitor;

import java.lang.ref.WeakReference;

public class AlipayApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static volatile AlipayApplication sInstance;
    private WeakReference<Activity> topActivity = new WeakReference<Activity>(null);

    public static AlipayApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(this);
        FgBgMonitor.getInstance(this);
    }

    /** The activity created or resumed last that is not destroyed yet; null when none. */
    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<Activity>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
