/*
 * Stand-in for the host runtime's bridge response; the project's code only passes it through.
 */
package com.alibaba.ariver.engine.api.bridge.extension;

public class BridgeResponse {
}
