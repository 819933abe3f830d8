/*
 * Stand-in for the host runtime's bridge callback: the channel through which a bridge call
 * answers the page.
 */
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public interface BridgeCallback {
    void sendBridgeResponse(BridgeResponse bridgeResponse);

    void sendJSONResponse(JSONObject jsonObject);

    void sendJSONResponse(JSONObject jsonObject, boolean finished);
}
