/*
 * Plain stand-in for the real-time SDK's client agent: it hands out stand-in components bound to
 * its bizCode; the manager stops and releases them itself.
 */
package com.alipay.xui.runtime.client;

import com.alipay.xui.realtime.XUIRealTimeComponentConfig;
import com.alipay.xui.runtime.realtime.XUIRealTimeComponent;
import com.alipay.xui.runtime.realtime.XUIRealTimeComponentCallback;

public class XUIClientAgent {
    private final String bizCode;

    private XUIClientAgent(String bizCode) {
        this.bizCode = bizCode;
    }

    public XUIRealTimeComponent getXUIRealTimeComponent(XUIRealTimeComponentConfig config, String sessionId,
                                                        XUIRealTimeComponentCallback callback) {
        return new XUIRealTimeComponent(bizCode, sessionId, callback);
    }

    public void onDestory() {
    }

    public static class Builder {
        private final String bizCode;

        public Builder(String bizCode) {
            this.bizCode = bizCode;
        }

        public XUIClientAgent build() {
            return new XUIClientAgent(bizCode);
        }
    }
}
