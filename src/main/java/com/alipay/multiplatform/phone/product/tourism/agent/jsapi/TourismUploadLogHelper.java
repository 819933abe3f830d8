/*
 * Writes the page's log text (body.content) to the app's log through TourismLog.
 */
package com.alipay.multiplatform.phone.product.tourism.agent.jsapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.multiplatform.phone.product.tourism.agent.TourismLog;

/**
 * 前端日志上报
 */
public class TourismUploadLogHelper {

    private static final String TAG = "TourismUploadLog";

    /**
     * A null body or an empty or missing content fails with INVALID_PARAM; otherwise the text is
     * logged at info level under TAG and onSuccess gets the fixed message "log written".
     */
    public static void uploadLog(JSONObject body, UploadLogCallback callback) {
        String content = body != null ? body.getString("content") : null;
        if (TextUtils.isEmpty(content)) {
            callback.onFail("INVALID_PARAM", "content is empty");
            return;
        }
        TourismLog.info(TAG, content);
        callback.onSuccess("log written");
    }

    public interface UploadLogCallback {
        void onSuccess(String msg);

        void onFail(String errorCode, String errorMsg);
    }
}
