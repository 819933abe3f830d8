/*
 * Stand-in for the real-time SDK's component callback, as the manager implements it.
 */
package com.alipay.xui.runtime.realtime;

import com.alibaba.fastjson.JSONObject;

public interface XUIRealTimeComponentCallback {
    enum EventOutput {
        AGENT_REPLY
    }

    void onRealTimeEvent(EventOutput eventOutput, JSONObject data);

    void onEngineSpeechEvent(boolean isSpeechStart);

    void onEngineVADEvent(boolean isSpeech);

    void onSendBizExtData(boolean success);

    void onError(String error);

    void onInitResult(boolean success);

    void onAudioData(byte[] bytes);

    void onClose(JSONObject data);
}
