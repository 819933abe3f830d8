/*
 * Stand-in for the real-time SDK's parameter holders: only the foreground service texts.
 */
package com.alipay.multimodal.sts;

public class MultimodalParams {
    public static class ForegroundServiceConfig {
        public String title;
        public String subTitle;
        public String actionScheme;

        @Override
        public String toString() {
            return "ForegroundServiceConfig{title=" + title + ", subTitle=" + subTitle
                    + ", actionScheme=" + actionScheme + "}";
        }
    }
}
