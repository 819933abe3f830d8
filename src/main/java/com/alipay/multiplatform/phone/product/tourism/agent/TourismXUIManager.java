/*
 * Keeps one shared holder for a single real-time multimodal session and bridges it to the JS side.
 * Views cached through addContentView are attached to the component in initRealTimeComponent,
 * before setComponentConfig turns the JS parameters into a MultiModalConfig. After that,
 * handleReceivedMessage sends each JS action to executeRealTimeAction, which calls the component
 * method that matches the action name. Events coming back from the component pass through the
 * callback built in createCallback and sendEventToJS, which forwards them as an "AI_TOURISM"
 * event. The client agent and the component are created lazily and share one instance; the view
 * map and the start time also live here and stay until destroy.
 */
package com.alipay.multiplatform.phone.product.tourism.agent;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.AlipayApplication;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.multimodal.component.MMRealTimeComponent;
import com.alipay.multimodal.sts.MultiModalConfig;
import com.alipay.multimodal.sts.MultimodalParams;
import com.alipay.multiplatform.phone.product.tourism.agent.jsapi.TourismEventDispatcher;
import com.alipay.xui.realtime.XUIRealTimeComponentConfig;
import com.alipay.xui.runtime.client.XUIClientAgent;
import com.alipay.xui.runtime.realtime.XUIRealTimeComponent;
import com.alipay.xui.runtime.realtime.XUIRealTimeComponentCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 导游服务 XUI 管理器
 */
@MpaasClassInfo(BundleName = "multiplatform-phone-product_tourism_agent", ExportJarName = "unknown", Level = "product", Product = "出行")
public class TourismXUIManager {

    private static final String LOG_TAG = "TourismXUIManager";

    /**
     * 导游业务 bizCode
     */
    private static final String TOURISM_ROOM_BIZ = "ai_tourist_agent";
    /**
     * Error type reported to TourismMonitor for errors the component reports.
     */
    private static final String RECEIVE_ERROR = "RECEIVE_ERROR";
    /**
     * Declared volatile so that the double-checked lock in getInstance never hands out a reference
     * to a half-built instance.
     */
    private static volatile TourismXUIManager sInstance;
    /**
     * XUI RealTime相关
     */
    private XUIRealTimeComponent mRealTimeComponent;
    /**
     * Created on first use by getXUIClientAgent with TOURISM_ROOM_BIZ, and set to null again only
     * by destroy.
     */
    private XUIClientAgent mXUIClientAgent;
    /**
     * One cached view per view type; initRealTimeComponent pushes every entry to the component,
     * and destroy empties the map.
     */
    private Map<XUIRealTimeComponent.ComponentViewType, ViewConfig> mViewConfigMap;

    /**
     * The map exists from construction, so addContentView and destroy never have to check it for
     * null.
     */
    public TourismXUIManager() {
        mViewConfigMap = new HashMap<XUIRealTimeComponent.ComponentViewType, ViewConfig>();
    }

    /**
     * 获取单例实例
     */
    public static TourismXUIManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock keeps two racing threads from each building one.
        if (sInstance == null) {
            synchronized (TourismXUIManager.class) {
                if (sInstance == null) {
                    sInstance = new TourismXUIManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取XUIClientAgent实例（延迟初始化）
     */
    public XUIClientAgent getXUIClientAgent() {
        if (mXUIClientAgent == null) {
            synchronized (this) {
                if (mXUIClientAgent == null) {
                    // The agent is bound to the fixed tourism bizCode, while setComponentConfig
                    // passes biz and subBiz separately for each session.
                    mXUIClientAgent = new XUIClientAgent.Builder(TOURISM_ROOM_BIZ).build();
                    TourismLog.info(LOG_TAG, "XUIClientAgent created");
                }
            }
        }
        return mXUIClientAgent;
    }

    /**
     * 获取XUIRealTimeComponent实例（延迟初始化）
     */
    public XUIRealTimeComponent getXUIRealTimeComponent() {
        // A new component, with a new session id, is created only while the field is null, so
        // after stop, clear or release the next call starts a fresh session.
        if (mRealTimeComponent == null) {
            synchronized (this) {
                if (mRealTimeComponent == null) {
                    // 生成唯一的sessionId
                    String sessionId = generateSessionId();

                    // 创建回调
                    XUIRealTimeComponentCallback callback = createCallback();

                    // 配置组件
                    XUIRealTimeComponentConfig config = new XUIRealTimeComponentConfig();
                    // The application base context is used here, not an activity; the current
                    // activity is set later in setComponentConfig.
                    config.context = AlipayApplication.getInstance().getBaseContext();
                    config.type = MMRealTimeComponent.ComponentType.MULTIMODAL;
                    // Calling getXUIClientAgent here creates the agent first if it does not exist
                    // yet.
                    mRealTimeComponent = getXUIClientAgent().getXUIRealTimeComponent(config, sessionId, callback);
                    TourismLog.info(LOG_TAG, "XUIRealTimeComponent created, sessionId=" + sessionId);

                }
            }
        }
        return mRealTimeComponent;
    }

    /**
     * Unlike getXUIRealTimeComponent this never creates anything, so it returns null when no
     * session is active.
     */
    public XUIRealTimeComponent getCurrentRealTimeComponent() {
        return mRealTimeComponent;
    }

    /**
     * 清理XUIRealTimeComponent实例
     */
    public void clearRealTimeComponent() {
        // Drops the reference only, without calling stop or release on the component.
        mRealTimeComponent = null;
        TourismLog.info(LOG_TAG, "XUIRealTimeComponent cleared");
    }

    /**
     * 释放XUIRealTimeComponent实例
     */
    public void releaseRealTimeComponent() {
        // Stops before releasing and then nulls the field; calling it again, or when no component
        // exists, does nothing.
        if (mRealTimeComponent != null) {
            mRealTimeComponent.stop();
            mRealTimeComponent.release();
            mRealTimeComponent = null;
            TourismLog.info(LOG_TAG, "XUIRealTimeComponent released");
        }
    }

    /**
     * 销毁方法，清理所有资源
     */
    public void destroy() {
        // Order: the component is released first, then the agent is destroyed, then the cached
        // views are dropped, so initRealTimeComponent fails until addContentView is called again.
        TourismLog.info(LOG_TAG, "TourismXUIManager destroy");
        releaseRealTimeComponent();
        if (mXUIClientAgent != null) {
            mXUIClientAgent.onDestory();
            mXUIClientAgent = null;
            TourismLog.info(LOG_TAG, "XUIClientAgent destroyed");
        }
        mViewConfigMap.clear();
        TourismLog.info(LOG_TAG, "mViewConfigMap cleared");
    }

    /**
     * 设置组件配置
     *
     * @param params 包含realTimeMode, videoSource等参数
     * @return 是否配置成功
     */
    public boolean setComponentConfig(JSONObject params) {
        TourismLog.info(LOG_TAG, "setComponentConfig: " + params);
        // Needs a component that already exists; it is normally created just before by
        // initRealTimeComponent.
        if (mRealTimeComponent == null) {
            TourismLog.error(LOG_TAG, "setComponentConfig: mRealTimeComponent is null");
            return false;
        }

        // 解析realTimeMode
        String realTimeModeStr = params.getString("realtimeMode");
        // The JSON key is "realtimeMode". An empty or missing value falls back to MANUAL, text is
        // upper-cased (for example "manual" becomes MANUAL), and a name that matches no constant
        // makes valueOf throw IllegalArgumentException, which initRealTimeComponent catches.
        MultiModalConfig.REALTIME_MODE realTimeMode = MultiModalConfig.REALTIME_MODE.valueOf(TextUtils.isEmpty(realTimeModeStr) ? "MANUAL" : realTimeModeStr.toUpperCase());
        TourismLog.info(LOG_TAG, "setComponentConfig: realTimeMode=" + realTimeMode);

        String videoSourceStr = params.getString("videoSource");
        // Same rule as the mode: missing or empty gives CAMERA, other text is upper-cased, and an
        // unknown name throws.
        MultiModalConfig.VIDEO_SOURCE videoSource = MultiModalConfig.VIDEO_SOURCE.valueOf(TextUtils.isEmpty(videoSourceStr) ? "CAMERA" : videoSourceStr.toUpperCase());
        TourismLog.info(LOG_TAG, "setComponentConfig: videoSource=" + videoSource);

        // Both biz and subBiz fall back to the tourism bizCode when they are missing or empty.
        String biz = params.getString("biz");
        if (TextUtils.isEmpty(biz)) {
            biz = TOURISM_ROOM_BIZ;
        }
        TourismLog.info(LOG_TAG, "setComponentConfig: biz=" + biz);
        String subBiz = params.getString("subBiz");
        if (TextUtils.isEmpty(subBiz)) {
            subBiz = TOURISM_ROOM_BIZ;
        }
        TourismLog.info(LOG_TAG, "setComponentConfig: subBiz=" + subBiz);

        MultiModalConfig.Builder builder = new MultiModalConfig.Builder();
        // The context comes from the current activity, not from the base context used when the
        // component was created.
        builder.setContext(TourismRoomUtils.getCurrentActivity()).videoSource(videoSource).setRealtimeMode(realTimeMode).setBiz(biz, subBiz);

        // A value under foregroundServiceConfig that is not a JSON object is treated as an empty
        // object, so every field below takes its default.
        JSONObject foregroundServiceConfig = params.get("foregroundServiceConfig") instanceof JSONObject
                ? params.getJSONObject("foregroundServiceConfig") : new JSONObject();

        Object backgroundModeValue = foregroundServiceConfig.get("backgroundMode");
        Object foregroundModeValue = foregroundServiceConfig.get("foregroundMode");
        // The same check also runs in initRealTimeComponent; it is repeated so that direct callers
        // of this method get it too.
        if (!isValidLifecycleMode(backgroundModeValue) || !isValidLifecycleMode(foregroundModeValue)) {
            TourismLog.error(LOG_TAG, "backgroundMode and foregroundMode must be numeric 0 or 1");
            return false;
        }

        // The casts are safe because the check above lets through only null or a Number; an absent
        // mode is left unset on the builder.
        if (backgroundModeValue != null) {
            builder.setBackgroundMode(((Number) backgroundModeValue).intValue());
        }
        if (foregroundModeValue != null) {
            builder.setForegroundMode(((Number) foregroundModeValue).intValue());
        }

        // Both sub-configs are passed as JSON strings built by getSpeechConfig and getVideoConfig,
        // which also fill in default values.
        builder.setParam("speech_config.string", getSpeechConfig(params));
        builder.setParam("video_config.string", getVideoConfig(params));

        MultimodalParams.ForegroundServiceConfig fsConfig = new MultimodalParams.ForegroundServiceConfig();
        // Blank or non-string values fall back to the defaults, for example a title of "  "
        // becomes "AI 导游".
        fsConfig.title = foregroundServiceText(foregroundServiceConfig.get("title"), "AI 导游");
        fsConfig.subTitle = foregroundServiceText(foregroundServiceConfig.get("subTitle"), "通话中");
        fsConfig.actionScheme = foregroundServiceText(foregroundServiceConfig.get("actionScheme"), "");
        builder.setParam("foreground_config_api.string", fsConfig);

        // 构建多模态配置
        MultiModalConfig multiModalConfig = builder.build();

        TourismLog.info(LOG_TAG, "multiModalConfig: " + multiModalConfig.toString());
        // The component's setConfig result is the return value, so a rejected config makes
        // initRealTimeComponent fail.
        return mRealTimeComponent.setConfig(multiModalConfig);
    }

    /**
     * Absent counts as valid. A Number is compared as a double, so 1 and 1.0 pass while 2 or 0.5
     * fail, and a string "1" fails because it is not a Number.
     */
    private boolean isValidLifecycleMode(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == 0d || number == 1d;
        }
        return false;
    }

    private String foregroundServiceText(Object value, String defaultValue) {
        // A value that is not blank is returned as given, without trimming, so " AI " keeps its
        // spaces.
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return (String) value;
        }
        return defaultValue;
    }

    /**
     * 缓存内容视图，初始化实时组件时再设置到组件上
     *
     * @param viewType 视图类型
     * @param view     要添加的自定义视图
     * @param config   视图配置
     */
    public void addContentView(XUIRealTimeComponent.ComponentViewType viewType, View view, JSONObject config) {
        TourismLog.info(LOG_TAG, "addContentView: " + viewType + " , " + view + " , " + config);
        // A null config is stored as an empty string; adding a second view with the same type
        // replaces the first.
        String configString = config != null ? config.toJSONString() : "";
        mViewConfigMap.put(viewType, new ViewConfig(view, configString));
    }

    /**
     * 处理通过jsapi发送过来的实时互动消息
     *
     * @param actionType        动作类型
     * @param data              消息数据
     * @param bridgeCallback    桥接回调
     */
    public void handleReceivedMessage(final String actionType, JSONObject data, final BridgeCallback bridgeCallback) {
        TourismLog.info(LOG_TAG, "handleReceivedMessage : " + actionType + " , data:" + data);
        // Without a component only "start" may proceed, and only through initRealTimeComponent;
        // any other action fails at once with "mRealTimeComponent is null".
        if (mRealTimeComponent == null) {
            TourismLog.info(LOG_TAG, "mRealTimeComponent is null");
            // When the component already exists, "start" skips initialization, so cached views and
            // config are not applied again.
            if (TextUtils.equals(actionType, "start")) {
                // 如果是启动实时互动，则调用初始化方法
                if (!initRealTimeComponent(data, bridgeCallback)) {
                    TourismLog.info(LOG_TAG, "handleReceivedMessage : " + actionType + " , data:" + data
                            + "but initRealTimeComponent failed");
                    if (mRealTimeComponent != null) {
                        mRealTimeComponent.release();
                        clearRealTimeComponent();
                    }
                    TourismRoomUtils.sendFailResult(bridgeCallback, "initRealTimeComponent failed");
                    return;
                }
            } else {
                TourismLog.info(LOG_TAG, "handleReceivedMessage : " + actionType + " , " + data + "but mRealTimeComponent is null");
                TourismRoomUtils.sendFailResult(bridgeCallback, "mRealTimeComponent is null");
                return;
            }
        } else {
            TourismLog.info(LOG_TAG, "mRealTimeComponent is inited");
        }
        // The reported duration covers only executeRealTimeAction, not the initialization above
        // it.
        long startTime = System.currentTimeMillis();
        boolean success = executeRealTimeAction(actionType, data);
        if (success) {
            TourismRoomUtils.sendSuccessResult(bridgeCallback);
            TourismMonitor.reportReceivedMessage(true, actionType, String.valueOf(System.currentTimeMillis() - startTime));
        } else {
            TourismRoomUtils.sendFailResult(bridgeCallback, "action failed, actionType=" + actionType);
            TourismMonitor.reportReceivedMessage(false, actionType, String.valueOf(System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Order matters: the lifecycle modes are checked before anything is created, then the
     * component is obtained, then every cached view is set, and the config is applied last. The
     * first failure reports the reason to TourismMonitor and returns false.
     */
    public boolean initRealTimeComponent(JSONObject data, BridgeCallback bridgeCallback) {
        TourismLog.info(LOG_TAG, "initRealTimeComponent : " + data);
        long startTime = System.currentTimeMillis();

        // This check fails before the component is created, so the reported elapsed time is a
        // fixed "0".
        JSONObject foregroundServiceConfig = data.get("foregroundServiceConfig") instanceof JSONObject
                ? data.getJSONObject("foregroundServiceConfig") : new JSONObject();
        if (!isValidLifecycleMode(foregroundServiceConfig.get("backgroundMode"))
                || !isValidLifecycleMode(foregroundServiceConfig.get("foregroundMode"))) {
            TourismLog.error(LOG_TAG, "backgroundMode and foregroundMode must be numeric 0 or 1");
            TourismMonitor.reportInitResult(false, "invalid lifecycle mode", "0");
            return false;
        }

        try {
            // From this point a failure leaves the newly created component assigned until
            // handleReceivedMessage releases and clears it, so a later "start" initializes again.
            mRealTimeComponent = getXUIRealTimeComponent();
            // 1: 依次添加之前缓存的所有视图
            if (mViewConfigMap == null || mViewConfigMap.isEmpty()) {
                TourismLog.error(LOG_TAG, "mViewConfigMap is null or empty");
                TourismMonitor.reportInitResult(false, "mViewConfigMap is null or empty",
                                String.valueOf(System.currentTimeMillis() - startTime));
                return false;
            }
            // Views are applied in HashMap iteration order, and the first setView that returns
            // false stops the loop.
            for (Map.Entry<XUIRealTimeComponent.ComponentViewType, ViewConfig> entry : mViewConfigMap.entrySet()) {
                ViewConfig viewConfig = entry.getValue();
                TourismLog.info(LOG_TAG,
                                "setView for " + entry.getKey() + ": " + viewConfig.view + ", config: " + viewConfig.config);
                boolean setViewResult = mRealTimeComponent.setView(entry.getKey(), viewConfig.view, viewConfig.config);
                TourismLog.info(LOG_TAG, "setView result for " + entry.getKey() + ": " + setViewResult);
                if (!setViewResult) {
                    TourismMonitor.reportInitResult(false,
                                    "setView failed for " + entry.getKey(),
                                    String.valueOf(System.currentTimeMillis() - startTime));
                    return false;
                }
            }

            // 2: 设置配置
            if (!setComponentConfig(data)) {
                // setComponentConfig has already logged its reason; here only the failure is
                // reported with the elapsed time.
                TourismMonitor.reportInitResult(false, "setConfig failed, result is false",
                                String.valueOf(System.currentTimeMillis() - startTime));
                return false;
            }
        } catch (Exception e) {
            // Also catches the IllegalArgumentException thrown by enum valueOf in
            // setComponentConfig when a mode or source name is unknown.
            TourismLog.error(LOG_TAG, "init failed" + e.getMessage());
            TourismMonitor.reportInitResult(false, "init failed error: " + e.getMessage(),
                            String.valueOf(System.currentTimeMillis() - startTime));
            return false;
        }

        TourismMonitor.reportInitResult(true, "init success",
                        String.valueOf(System.currentTimeMillis() - startTime));
        return true;
    }

    // 导游开始时间，用于计算导游时长
    private long tourismStartTime = 0;

    /**
     * 执行实时互动动作
     *
     * @param actionType 动作类型
     * @param data       动作数据
     * @return 是否执行成功
     */
    public boolean executeRealTimeAction(final String actionType, JSONObject data) {
        // Returns the component's own result for some actions; for the fire-and-forget actions it
        // returns true once the call does not throw, and false for unknown actions or when no
        // component exists.
        boolean result = false;
        TourismLog.info(LOG_TAG, "executeRealTimeAction : " + actionType + " , " + data);
        if (mRealTimeComponent == null) {
            TourismLog.error(LOG_TAG, "executeRealTimeAction: mRealTimeComponent is null");
            return false;
        }
        // A switch on a null String throws NullPointerException, so actionType must not be null
        // here.
        switch (actionType) {
            case "start":
                // A missing bizData is replaced by an empty object so that start still runs.
                JSONObject bizData = data.getJSONObject("bizData");
                if (bizData == null) {
                    TourismLog.error(LOG_TAG, "bizData is null");
                    bizData = new JSONObject();
                }
                // 准备开始
                result = mRealTimeComponent.start(bizData);
                // The start time is recorded only when start succeeds; 0 means no session is being
                // timed.
                if (result) {
                    tourismStartTime = System.currentTimeMillis();
                }
                return result;
            case "stop":
                // When stop succeeds the component is released and the reference cleared, so the
                // next "start" builds a new component with a new session id.
                result = mRealTimeComponent.stop();
                TourismLog.info(LOG_TAG, "executeRealTimeAction: stop result=" + result);
                if (result) {
                    mRealTimeComponent.release();
                    clearRealTimeComponent();
                }
                // 上报导游时长
                if (tourismStartTime != 0) {
                    // Reported even if stop failed. For example, a start at time T and a stop at
                    // T+90000 report "90000", and the timer is then reset to 0.
                    long tourismDuration = System.currentTimeMillis() - tourismStartTime;
                    TourismMonitor.reportTourismDuration(String.valueOf(tourismDuration));
                    tourismStartTime = 0;
                }
                return result;
            case "release":
                // Unlike releaseRealTimeComponent this keeps the reference, so the component stays
                // assigned after release.
                return mRealTimeComponent.release();
            case "pause":
                return mRealTimeComponent.pause();
            case "interrupt":
                return mRealTimeComponent.interrupt();
            case "resume":
                return mRealTimeComponent.resume();

            case "sendEvent":
                // 发送各类主动交互消息
                XUIRealTimeComponent.EventInput event;
                try {
                    event = XUIRealTimeComponent.EventInput.valueOf(data.getString("event"));
                } catch (IllegalArgumentException | NullPointerException e) {
                    return false;
                }
                // The event name must match an EventInput constant exactly, or the action fails. The
                // whole data object, including the "event" key, is passed along.
                mRealTimeComponent.sendEvent(event, data);
                result = true;
                break;

            // A missing "mute" key reads as false, which unmutes the microphone.
            case "muteMic":
                // 麦克风静音操作
                return mRealTimeComponent.muteMic(data.getBooleanValue("mute"));
            case "openCamera":
                // 打开摄像头
                mRealTimeComponent.openCamera();
                result = true;
                break;
            case "switchCamera":
                // 切换摄像头
                mRealTimeComponent.switchCamera();
                result = true;
                break;
            case "closeCamera":
                // 关闭摄像头
                mRealTimeComponent.closeCamera();
                result = true;
                break;
            case "playAudio":
                // 播放音频
                return mRealTimeComponent.playAudio(data);
            case "onPause":
                mRealTimeComponent.onPause();
                result = true;
                break;
            case "onResume":
                mRealTimeComponent.onResume();
                result = true;
                break;
            // Tears down the component, the agent and the cached views; the session timer is not
            // reset here.
            case "destroy":
                destroy();
                result = true;
                break;
            case "sendBizExtData":
                XUIRealTimeComponent.RealTimeBizExtData realTimeBizExtData = new XUIRealTimeComponent.RealTimeBizExtData();
                // Missing flags read as false. The dictionary and string default to empty values
                // so the component never receives null.
                realTimeBizExtData.useQueryID = data.getBooleanValue("useQueryID");
                realTimeBizExtData.hasBizExtDataDic = data.getBooleanValue("hasBizExtDataDic");
                realTimeBizExtData.hasBizExtDataStr = data.getBooleanValue("hasBizExtDataStr");
                realTimeBizExtData.hasImageBinData = data.getBooleanValue("hasImageBinData");
                realTimeBizExtData.bizExtDataDic = data.getJSONObject("bizExtDataDic");
                if (realTimeBizExtData.bizExtDataDic == null) {
                    realTimeBizExtData.bizExtDataDic = new JSONObject();
                }
                realTimeBizExtData.bizExtDataStr = data.getString("bizExtDataStr");
                if (realTimeBizExtData.bizExtDataStr == null) {
                    realTimeBizExtData.bizExtDataStr = "";
                }
                // fastjson converts the JSON value to a boxed Byte array; if the value is missing,
                // an empty array is sent.
                Byte[] imageBinData = data.getObject("imageBinData", Byte[].class);
                if (imageBinData == null) {
                    imageBinData = new Byte[0];
                }
                realTimeBizExtData.imageBinData = imageBinData;
                mRealTimeComponent.sendBizExtData(realTimeBizExtData);
                result = true;
                break;

            default:
                TourismLog.warn(LOG_TAG, "Unknown action type: " + actionType + " , " + data);
                break;
        }
        return result;
    }

    /**
     * 生成唯一的sessionId
     */
    private String generateSessionId() {
        // 32 hex characters from a random UUID with its dashes removed, plus "-s", giving 34
        // characters.
        return UUID.randomUUID().toString().replace("-", "") + "-s";
    }

    /**
     * 创建回调实例
     */
    private XUIRealTimeComponentCallback createCallback() {
        // Turns component callbacks into JS events; only onInitResult and onAudioData send
        // nothing.
        return new XUIRealTimeComponentCallback() {
            @Override
            public void onRealTimeEvent(EventOutput eventOutput, JSONObject data) {
                // The JS event name is the EventOutput constant name, and the data is passed on
                // unchanged.
                String event = eventOutput.name();
                TourismLog.info(LOG_TAG, "onRealTimeEvent: " + event + ", data: " + data);
                sendEventToJS(event, data);
            }

            @Override
            public void onEngineSpeechEvent(boolean isSpeechStart) {
                TourismLog.info(LOG_TAG, "EngineSpeechEvent isSpeechStart: " + isSpeechStart);
                // Speech start and end map to START_FOCUS and CANCEL_FOCUS with a payload aimed at
                // the agent; onEngineVADEvent sends the same pair.
                JSONObject data = new JSONObject();
                data.put("target", TourismRoomUtils.STR_AGENT);
                data.put("isFucused", true);
                if (isSpeechStart) {
                    sendEventToJS("START_FOCUS", data);
                } else {
                    sendEventToJS("CANCEL_FOCUS", data);
                }
            }

            @Override
            public void onEngineVADEvent(boolean isSpeech) {
                TourismLog.info(LOG_TAG, "EngineVADEvent isSpeech: " + isSpeech);
                JSONObject data = new JSONObject();
                data.put("target", TourismRoomUtils.STR_AGENT);
                data.put("isFucused", true);
                if (isSpeech) {
                    sendEventToJS("START_FOCUS", data);
                } else {
                    sendEventToJS("CANCEL_FOCUS", data);
                }
            }

            @Override
            public void onSendBizExtData(boolean success) {
                TourismLog.info(LOG_TAG, "onSendBizExtData: " + success);
                // The boolean result is only logged; JS receives an empty data object in every
                // case.
                sendEventToJS("SEND_BIZ_EXT_DATA", new JSONObject());
            }

            @Override
            public void onError(String error) {
                TourismLog.error(LOG_TAG, "onError: error=" + error);
                // The error text goes to monitoring and the log, while JS gets only an ERROR event
                // with empty data.
                TourismMonitor.reportAgentError(RECEIVE_ERROR, "XUI_EVENT_ERROR:" + error);
                sendEventToJS("ERROR", new JSONObject());
            }

            @Override
            public void onInitResult(boolean success) {
                TourismLog.info(LOG_TAG, "onInitResult: " + success);
            }

            @Override
            public void onAudioData(byte[] bytes) {
                // 音频数据回调，无需处理
            }

            @Override
            public void onClose(JSONObject jsonObject) {
                TourismLog.info(LOG_TAG, "onClose: " + jsonObject);
                // Sends only CLOSE; the close payload is logged but not forwarded.
                sendEventToJS("CLOSE", new JSONObject());
            }
        };
    }

    /**
     * 发送事件到JS
     */
    final void sendEventToJS(String event, JSONObject data) {
        TourismLog.info(LOG_TAG, "sendEventToJS: event=" + event + ", data=" + data);
        // Every event reaches JS under the single name "AI_TOURISM", as {detail:{event, data}}, so
        // listeners tell events apart by detail.event.
        JSONObject detail = new JSONObject();
        detail.put("event", event);
        detail.put("data", data);

        Map<String, Object> params = new HashMap<>();
        params.put("detail", detail);
        TourismEventDispatcher.sendEvent("AI_TOURISM", params);
    }

    /**
     * Copies every key of ttsConfig as it is and then overrides outSamplerate and voiceCode;
     * without ttsConfig the result is {"outSamplerate":16000}.
     */
    private String getSpeechConfig(JSONObject component_config) {
        JSONObject speech_config = new JSONObject();
        JSONObject tts_config = component_config.getJSONObject("ttsConfig");
        if (tts_config == null) {
            tts_config = new JSONObject();
        } else {
            speech_config.putAll(tts_config);
        }

        TourismLog.info(LOG_TAG, "initTTSConfig: " + tts_config.toJSONString());
        final int DEFAULT_TTS_SAMPLE_RATE = 16000;

        // 处理outSamplerate的null值情况，赋默认值
        int outSamplerate = tts_config.getIntValue("outSamplerate");

        // getIntValue returns 0 for a missing key, so missing, 0 or negative values all become
        // 16000, while 24000 is kept.
        speech_config.put("outSamplerate", outSamplerate > 0 ? outSamplerate : DEFAULT_TTS_SAMPLE_RATE);
        // voiceCode is written back as a string, so a numeric code 101 becomes "101".
        if (tts_config.containsKey("voiceCode")) {
            speech_config.put("voiceCode", tts_config.getString("voiceCode"));
        }
        return speech_config.toJSONString();
    }

    /**
     * Starts from a copy of videoConfig and then overrides resolution, fps and trigger with
     * checked values.
     */
    private String getVideoConfig(JSONObject component_config) {
        JSONObject videoConfig = new JSONObject();
        JSONObject video_config_data = component_config.getJSONObject("videoConfig");
        if (video_config_data == null) {
            video_config_data = new JSONObject();
        } else {
            videoConfig.putAll(video_config_data);
        }

        // The resolution default applies only when the key is absent; a key that is present with a
        // null value stays null.
        TourismLog.info(LOG_TAG, "initVideoConfig: " + video_config_data.toJSONString());

        // 处理resolution的null值情况，赋默认值
        videoConfig.put("resolution",
            video_config_data.containsKey("resolution") ? video_config_data.getString("resolution") : "720*1280");

        // 处理fps的null值情况，赋默认值
        int fps = video_config_data.getIntValue("fps");
        // Missing, 0 or negative fps becomes 15; for example 30 stays 30.
        videoConfig.put("fps", fps > 0 ? fps : 15);

        // trigger 只取 0 或 1，默认为 0
        int trigger = video_config_data.getIntValue("trigger");
        // Only 1 is kept as 1; any other number, such as 2, becomes 0.
        videoConfig.put("trigger", trigger == 1 ? 1 : 0);

        TourismLog.info(LOG_TAG, "videoConfig: " + videoConfig.toJSONString());
        return videoConfig.toJSONString();
    }

    // 创建一个内部类来存储视图和配置
    @MpaasClassInfo(BundleName = "multiplatform-phone-product_tourism_agent", ExportJarName = "unknown", Level = "product", Product = "出行")
    public static class ViewConfig {
        /**
         * Kept until initRealTimeComponent hands it to setView, with config as a JSON string or an
         * empty one.
         */
        View view;
        String config;

        public ViewConfig(View view, String config) {
            this.view = view;
            this.config = config;
        }
    }
}
