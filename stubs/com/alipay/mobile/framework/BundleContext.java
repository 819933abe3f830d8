/*
 * Plain stand-in for the host framework's bundle loader: it knows which bundles the host has
 * installed and loads only those.
 */
package com.alipay.mobile.framework;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BundleContext {
    private final Set<String> installed = ConcurrentHashMap.newKeySet();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public void installBundle(String bundleName) {
        installed.add(bundleName);
    }

    /** Loads an installed bundle and answers whether it is loaded. */
    public boolean loadBundle(String bundleName) {
        if (installed.contains(bundleName)) {
            loaded.add(bundleName);
        }
        return loaded.contains(bundleName);
    }
}
