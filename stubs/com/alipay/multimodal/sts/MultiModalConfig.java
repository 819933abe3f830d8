/*
 * Plain stand-in for the real-time SDK's session config: it keeps what the builder was given and
 * shows it in toString.
 */
package com.alipay.multimodal.sts;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiModalConfig {
    public enum REALTIME_MODE {
        MANUAL
    }

    public enum VIDEO_SOURCE {
        CAMERA
    }

    private final Context context;
    private final Map<String, Object> values;

    private MultiModalConfig(Builder builder) {
        this.context = builder.context;
        this.values = new LinkedHashMap<String, Object>(builder.values);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "MultiModalConfig{context=" + context + ", " + values + "}";
    }

    public static class Builder {
        private Context context;
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder videoSource(VIDEO_SOURCE videoSource) {
            return setParam("videoSource", videoSource);
        }

        public Builder setRealtimeMode(REALTIME_MODE realtimeMode) {
            return setParam("realtimeMode", realtimeMode);
        }

        public Builder setBiz(String biz, String subBiz) {
            setParam("biz", biz);
            return setParam("subBiz", subBiz);
        }

        public Builder setBackgroundMode(int backgroundMode) {
            return setParam("backgroundMode", backgroundMode);
        }

        public Builder setForegroundMode(int foregroundMode) {
            return setParam("foregroundMode", foregroundMode);
        }

        public Builder setParam(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public MultiModalConfig build() {
            return new MultiModalConfig(this);
        }
    }
}
