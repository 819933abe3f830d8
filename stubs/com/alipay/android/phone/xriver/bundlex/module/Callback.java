/*
 * Stand-in for the page runtime's callback that hands a reply back to the JavaScript caller.
 */
package com.alipay.android.phone.xriver.bundlex.module;

public interface Callback {
    void invoke(Object... args);
}
