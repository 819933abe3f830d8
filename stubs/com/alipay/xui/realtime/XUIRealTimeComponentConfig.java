/*
 * Stand-in for the real-time SDK's component creation config.
 */
package com.alipay.xui.realtime;

import android.content.Context;

import com.alipay.multimodal.component.MMRealTimeComponent;

public class XUIRealTimeComponentConfig {
    public Context context;
    public MMRealTimeComponent.ComponentType type;
}
