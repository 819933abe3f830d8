/*
 * Stand-in for the real-time SDK's component holder: only the component type the manager names.
 */
package com.alipay.multimodal.component;

public class MMRealTimeComponent {
    public enum ComponentType {
        MULTIMODAL
    }
}
