/*
 * Shared helpers of the tourism agent: the host's top activity, taken from the application, and
 * the plain success and failure replies sent through a BridgeCallback.
 */
package com.alipay.multiplatform.phone.product.tourism.agent;

import android.app.Activity;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.AlipayApplication;

/**
 * 导游工具类
 */
public class TourismRoomUtils {

    /**
     * 焦点目标：智能体
     */
    public static final String STR_AGENT = "agent";

    /**
     * The host's top activity, or null when the application or an activity is missing.
     */
    public static Activity getTopActivity() {
        AlipayApplication application = AlipayApplication.getInstance();
        return application != null ? application.getTopActivity() : null;
    }

    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    /**
     * Answers {"success":true}.
     */
    public static void sendSuccessResult(BridgeCallback bridgeCallback) {
        JSONObject result = new JSONObject();
        result.put("success", true);
        bridgeCallback.sendJSONResponse(result);
    }

    /**
     * Answers {"success":false,"error":error}.
     */
    public static void sendFailResult(BridgeCallback bridgeCallback, String error) {
        JSONObject result = new JSONObject();
        result.put("success", false);
        result.put("error", error);
        bridgeCallback.sendJSONResponse(result);
    }
}
