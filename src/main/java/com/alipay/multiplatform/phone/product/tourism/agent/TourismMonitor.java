/*
 * Records the tourism agent's monitoring points: each report writes one log record that names the
 * report and its values, so session starts, action results and times, session durations and agent
 * errors can be read in the log.
 */
package com.alipay.multiplatform.phone.product.tourism.agent;

/**
 * 导游监控埋点
 */
public class TourismMonitor {

    private static final String TAG = "TourismMonitor";

    /**
     * 上报实时组件初始化结果
     */
    public static void reportInitResult(boolean success, String msg, String costTime) {
        TourismLog.info(TAG, "reportInitResult: success=" + success + ", msg=" + msg + ", costTime=" + costTime);
    }

    /**
     * 上报 jsapi 动作的执行结果
     */
    public static void reportReceivedMessage(boolean success, String actionType, String costTime) {
        TourismLog.info(TAG, "reportReceivedMessage: success=" + success + ", actionType=" + actionType
                + ", costTime=" + costTime);
    }

    /**
     * 上报导游时长
     */
    public static void reportTourismDuration(String duration) {
        TourismLog.info(TAG, "reportTourismDuration: duration=" + duration);
    }

    /**
     * 上报智能体错误
     */
    public static void reportAgentError(String errorType, String errorMsg) {
        TourismLog.error(TAG, "reportAgentError: errorType=" + errorType + ", errorMsg=" + errorMsg);
    }
}
