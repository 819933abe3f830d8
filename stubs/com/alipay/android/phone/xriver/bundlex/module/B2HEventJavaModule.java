/*
 * Stand-in for the page runtime's base class of a module that sends events to JavaScript. It
 * keeps the context it was given and hands each event to it until the module is disposed.
 */
package com.alipay.android.phone.xriver.bundlex.module;

import java.util.Map;

public abstract class B2HEventJavaModule {
    private volatile B2HApplicationContext applicationContext;

    public B2HEventJavaModule(B2HApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public abstract String getName();

    public void addEventListener(String eventName) {
    }

    public void removeEventListener(String eventName) {
    }

    public void onDispose() {
        applicationContext = null;
    }

    protected void sendEvent(String eventName, Map<String, Object> data) {
        B2HApplicationContext context = applicationContext;
        if (context != null) {
            context.emitEvent(getName(), eventName, data);
        }
    }
}
