/*
 * Stand-in for the host's foreground/background monitor, a small working replacement: it counts
 * the application's started activities and tells its listeners when the count falls to 0
 * (background) or rises from 0 (foreground).
 */
package com.alipay.mobile.common.fgbg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FgBgMonitor implements Application.ActivityLifecycleCallbacks {
    private static FgBgMonitor sInstance;
    private final Application application;
    private final List<FgBgListener> listeners = new CopyOnWriteArrayList<FgBgListener>();
    private int startedActivities;

    private FgBgMonitor(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized FgBgMonitor getInstance(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (sInstance == null || sInstance.application != application) {
            sInstance = new FgBgMonitor(application);
        }
        return sInstance;
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    public void registerFgBgListener(FgBgListener listener) {
        listeners.add(listener);
    }

    public void unregisterFgBgListener(FgBgListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            for (FgBgListener listener : listeners) {
                listener.onMoveToForeground(new ProcessInfo());
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            for (FgBgListener listener : listeners) {
                listener.onMoveToBackground(new ProcessInfo());
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface FgBgListener {
        void onMoveToBackground(ProcessInfo processInfo);

        void onMoveToForeground(ProcessInfo processInfo);
    }

    /** The process that moved; the project's code only receives it. */
    public static class ProcessInfo {
    }
}
