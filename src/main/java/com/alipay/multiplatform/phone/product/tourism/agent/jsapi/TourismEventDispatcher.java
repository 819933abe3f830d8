/*
 * Hands events from the tourism agent to the module that the page runtime loaded; with no module
 * the event is logged and dropped.
 */
package com.alipay.multiplatform.phone.product.tourism.agent.jsapi;

import com.alipay.multiplatform.phone.product.tourism.agent.TourismLog;

import java.util.Map;

/**
 * 导游事件分发
 */
public class TourismEventDispatcher {

    private static final String TAG = "TourismEventDispatcher";

    private static volatile TourismModule sModule;

    public static void setModuleInstance(TourismModule module) {
        sModule = module;
    }

    public static void sendEvent(String eventName, Map<String, Object> params) {
        TourismModule module = sModule;
        if (module == null) {
            TourismLog.warn(TAG, "no module, event dropped: " + eventName + ", params: " + params);
            return;
        }
        module.sendTourismEvent(eventName, params);
    }
}
