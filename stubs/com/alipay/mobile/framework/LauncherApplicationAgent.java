/*
 * Stand-in for the host framework's launcher agent: it answers the application and the host's
 * bundle context.
 */
package com.alipay.mobile.framework;

import android.content.Context;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private final BundleContext bundleContext = new BundleContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return AlipayApplication.getInstance();
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }
}
