/*
 * Stand-in for what the page runtime hands to a module: the runtime side implements it and
 * carries each event a module sends on to the page's JavaScript.
 */
package com.alipay.android.phone.xriver.bundlex.module;

import java.util.Map;

public interface B2HApplicationContext {
    void emitEvent(String moduleName, String eventName, Map<String, Object> data);
}
