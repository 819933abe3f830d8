/*
 * Asks the host to preload the bundle named by body.bundleName and answers whether it is loaded.
 */
package com.alipay.multiplatform.phone.product.tourism.agent.jsapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.multiplatform.phone.product.tourism.agent.TourismLog;

/**
 * bundle 预加载
 */
public class TourismBundlePreLoadHelper {

    private static final String TAG = "TourismBundlePreLoad";

    /**
     * A null body or an empty or missing bundleName fails with INVALID_PARAM before the host is
     * called. Otherwise loadBundle's result always goes to onSuccess, so a bundle that does not
     * load reports success with false.
     */
    public static void preLoadBundle(JSONObject body, PreLoadCallback callback) {
        String bundleName = body != null ? body.getString("bundleName") : null;
        if (TextUtils.isEmpty(bundleName)) {
            callback.onFail("INVALID_PARAM", "bundleName is empty");
            return;
        }
        boolean loaded = LauncherApplicationAgent.getInstance().getBundleContext().loadBundle(bundleName);
        TourismLog.info(TAG, "preLoadBundle: " + bundleName + ", loaded=" + loaded);
        callback.onSuccess(loaded);
    }

    /**
     * Exactly one of the two methods is called for each preLoadBundle call.
     */
    public interface PreLoadCallback {
        void onSuccess(Boolean result);

        void onFail(String errorCode, String errorMsg);
    }
}
