/*
 * Plain stand-in for the real-time SDK's session component. The real one talks to a speech and
 * video service and to the device; this one keeps a small state and answers through the callback
 * it was given, at once, so that every event the manager forwards can happen.
 */
package com.alipay.xui.runtime.realtime;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.multimodal.sts.MultiModalConfig;

public class XUIRealTimeComponent {
    public enum ComponentViewType {
        PREVIEW
    }

    public enum EventInput {
        SEND_TEXT
    }

    public static class RealTimeBizExtData {
        public boolean useQueryID;
        public boolean hasBizExtDataDic;
        public boolean hasBizExtDataStr;
        public boolean hasImageBinData;
        public JSONObject bizExtDataDic;
        public String bizExtDataStr;
        public Byte[] imageBinData;
    }

    private final String bizCode;
    private final String sessionId;
    private final XUIRealTimeComponentCallback callback;
    private boolean released;

    public XUIRealTimeComponent(String bizCode, String sessionId, XUIRealTimeComponentCallback callback) {
        this.bizCode = bizCode;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    /** False, with onError, once the component is released. */
    private boolean usable(String action) {
        if (released) {
            callback.onError(action + " refused: component released, sessionId=" + sessionId);
        }
        return !released;
    }

    public boolean setView(ComponentViewType viewType, View view, String config) {
        return view != null && usable("setView");
    }

    public boolean setConfig(MultiModalConfig config) {
        return config != null && config.getContext() != null && usable("setConfig");
    }

    public boolean start(JSONObject bizData) {
        boolean started = usable("start");
        callback.onInitResult(started);
        return started;
    }

    public boolean stop() {
        if (!usable("stop")) {
            return false;
        }
        JSONObject data = new JSONObject();
        data.put("bizCode", bizCode);
        data.put("sessionId", sessionId);
        callback.onClose(data);
        return true;
    }

    public boolean release() {
        if (!usable("release")) {
            return false;
        }
        released = true;
        return true;
    }

    public boolean pause() {
        return usable("pause");
    }

    public boolean interrupt() {
        return usable("interrupt");
    }

    public boolean resume() {
        return usable("resume");
    }

    public void sendEvent(EventInput event, JSONObject data) {
        if (usable("sendEvent")) {
            callback.onEngineVADEvent(true);
            callback.onRealTimeEvent(XUIRealTimeComponentCallback.EventOutput.AGENT_REPLY, data);
            callback.onEngineVADEvent(false);
        }
    }

    public boolean muteMic(boolean mute) {
        return usable("muteMic");
    }

    public void openCamera() {
    }

    public void switchCamera() {
    }

    public void closeCamera() {
    }

    public boolean playAudio(JSONObject data) {
        if (!usable("playAudio")) {
            return false;
        }
        callback.onEngineSpeechEvent(true);
        callback.onEngineSpeechEvent(false);
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void sendBizExtData(RealTimeBizExtData data) {
        callback.onSendBizExtData(usable("sendBizExtData"));
    }
}
