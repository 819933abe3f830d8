/*
 * Serves as a JS bridge module: one method receives a JSON request, picks a handler by its
 * "action" field, and replies through the caller's Callback with a JSON object holding "success"
 * and, on failure, "error" and often "code". The handlers cover permission checks and requests,
 * real-time UI actions, opening the app's system settings page, bundle preloading, log upload and
 * foreground/background listening. The constructor hands the instance to TourismEventDispatcher so
 * that events can be pushed back through sendTourismEvent. Listener registration and removal are
 * posted to the main thread. Once the disposed flag is set, events are dropped and new
 * registrations fail.
 */
package com.alipay.multiplatform.phone.product.tourism.agent.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.xriver.bundlex.module.B2HApplicationContext;
import com.alipay.android.phone.xriver.bundlex.module.B2HEventJavaModule;
import com.alipay.android.phone.xriver.bundlex.module.B2HMethod;
import com.alipay.android.phone.xriver.bundlex.module.B2HModule;
import com.alipay.android.phone.xriver.bundlex.module.Callback;
import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.common.fgbg.FgBgMonitor.FgBgListener;
import com.alipay.mobile.common.fgbg.FgBgMonitor.ProcessInfo;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.multiplatform.phone.product.tourism.agent.TourismLog;
import com.alipay.multiplatform.phone.product.tourism.agent.TourismPermissionUtil;
import com.alipay.multiplatform.phone.product.tourism.agent.TourismRoomUtils;
import com.alipay.multiplatform.phone.product.tourism.agent.TourismXUIManager;

import java.util.Map;

/**
 * The name given here and the string returned by getName are the same literal, so keep them
 * identical.
 */
@B2HModule(name = "tourismHighPerformanceChannelDefine")
@MpaasClassInfo(BundleName = "multiplatform-phone-product_tourism_agent", ExportJarName = "unknown", Level = "product", Product = "出行")
public class TourismModule extends B2HEventJavaModule {
    private static final String TAG = "TourismModule";
    /**
     * Used only to post listener registration and removal, so those field updates happen on the
     * main thread in the order they were posted.
     */
    private Handler mainHandler;
    /**
     * Non-null exactly while a listener is registered; registerAppStateListener treats it as the
     * "already registered" marker.
     */
    private FgBgMonitor appStateMonitor;
    /**
     * Identifies the current listener so that callbacks from a removed listener can be recognised
     * and ignored.
     */
    private FgBgListener appStateListener;
    /**
     * Last state reported to JS, seeded at registration, so that repeated callbacks for the same
     * state send no event.
     */
    private boolean appInBackground;
    /**
     * Volatile because it is read without the lock, by bridge calls and by main-thread runnables;
     * it is set once in onDispose.
     */
    volatile boolean disposed;

    public TourismModule(B2HApplicationContext applicationContext) {
        super(applicationContext);
        this.mainHandler = new Handler(Looper.getMainLooper());
        TourismLog.info(TAG, "TourismModule init");
        // Lets other code reach this instance to push events into the JS side.
        TourismEventDispatcher.setModuleInstance(this);
    }

    @Override
    public void onDispose() {
        // The lock plus the flag make disposal idempotent, so a second call does nothing and
        // super.onDispose runs once.
        synchronized (this) {
            if (!disposed) {
                disposed = true;
                // Removal is only posted, so it runs after this method returns. A register
                // runnable posted earlier runs first, sees disposed and reports failure without
                // registering.
                setAppStateListening(false, null);
                super.onDispose();
            }
        }
    }

    public void sendTourismEvent(String eventName, Map<String, Object> params) {
        // Events after disposal are dropped silently, with no error returned.
        if (disposed) {
            return;
        }
        TourismLog.info(TAG, "sendTourismEvent, eventName: " + eventName + ", params: " + params);
        sendEvent(eventName, params);
    }

    @Override
    public void addEventListener(String eventName) {
        // Only logs; no per-event subscription state is kept, so sending does not depend on these
        // calls.
        TourismLog.info(TAG, "addEventListener, eventName: " + eventName);
    }

    @Override
    public void removeEventListener(String eventName) {
        TourismLog.info(TAG, "removeEventListener, eventName: " + eventName);
    }

    @Override
    public String getName() {
        return "tourismHighPerformanceChannelDefine";
    }

    @B2HMethod
    public void tourismJsapiCommonChannel(String params, Callback callback) {
        // An action missing from the switch below matches no case, and the callback is then never
        // invoked.
        TourismLog.info(TAG, "requestPermission, params: " + params);

        JSONObject jsonObject = JSONObject.parseObject(params);
        TourismLog.debug(TAG, "tripJsapiCommonChannel, params = " + (params != null ? jsonObject.toJSONString() : "empty"));
        String action = jsonObject.getString("action");
        JSONObject body = jsonObject.getJSONObject("body");

        TourismLog.info(TAG, "start dispatchRequest action: " + action + ", body : " + body);

        switch (action) {
            case "getAppAuthorizeSetting":
                checkPermission(body, callback);
                break;
            case "requestPermission":
                requestPermission(body, callback);
                break;
            case "doRealTimeAction":
                doRealTimeAction(body, callback);
                break;
            case "startSystemPage":
                startSystemPage(callback);
                break;
            case "preLoadBundle":
                preLoadBundle(body, callback);
                break;
            case "uploadLog":
                uploadLog(body, callback);
                break;
            case "registerAppStateListener":
                setAppStateListening(true, callback);
                break;
            case "unregisterAppStateListener":
                setAppStateListening(false, callback);
                break;
        }
    }

    private void setAppStateListening(final boolean register, final Callback callback) {
        // The outcome is computed inside the runnable, so the callback fires later on the main
        // thread. Removal always reports success; registration reports false after disposal or if
        // the monitor threw, e.g. {"success":false,"error":"App state listener unavailable"}.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                if (register) {
                    success = !disposed && registerAppStateListener();
                } else {
                    unregisterAppStateListener();
                }
                if (callback != null) {
                    JSONObject response = new JSONObject();
                    response.put("success", success);
                    if (!success) {
                        response.put("error", "App state listener unavailable");
                    }
                    callback.invoke(response);
                }
            }
        });
    }

    final boolean registerAppStateListener() {
        // Repeat registration is a no-op that still reports success, so at most one listener is
        // held.
        if (appStateMonitor != null) {
            return true;
        }
        try {
            FgBgMonitor monitor = FgBgMonitor.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext());
            FgBgListener listener = new FgBgListener() {
                @Override
                public void onMoveToBackground(ProcessInfo processInfo) {
                    // The listener passes itself so sendAppStateChange can check it is still the
                    // current one.
                    sendAppStateChange(this);
                }

                @Override
                public void onMoveToForeground(ProcessInfo processInfo) {
                    sendAppStateChange(this);
                }
            };
            // Seeds the state before registering, so the first real transition is compared against
            // the state at registration time.
            appInBackground = monitor.isInBackground();
            monitor.registerFgBgListener(listener);
            // The fields are set only after registerFgBgListener returns. If it throws, they stay
            // null and a later attempt can retry.
            appStateMonitor = monitor;
            appStateListener = listener;
            return true;
        } catch (RuntimeException e) {
            TourismLog.error(TAG, "register app state listener failed: " + e);
            return false;
        }
    }

    final void unregisterAppStateListener() {
        // The fields are cleared before unregistering, so any callback arriving meanwhile fails
        // the identity check in sendAppStateChange. appInBackground is left alone because the next
        // registration reseeds it.
        FgBgMonitor monitor = appStateMonitor;
        FgBgListener listener = appStateListener;
        appStateMonitor = null;
        appStateListener = null;
        if (monitor != null) {
            try {
                monitor.unregisterFgBgListener(listener);
            } catch (RuntimeException e) {
                TourismLog.error(TAG, "unregister app state listener failed: " + e);
            }
        }
    }

    final void sendAppStateChange(FgBgListener listener) {
        FgBgMonitor monitor = appStateMonitor;
        // Drops callbacks after disposal, after removal, or from a listener that is no longer
        // current.
        if (disposed || monitor == null || listener != appStateListener) {
            return;
        }
        // The state is read from the monitor, not inferred from which callback fired. Example:
        // with appInBackground false, a background callback reads true and sends "background"; a
        // second background callback reads true again and is dropped.
        boolean nextInBackground = monitor.isInBackground();
        if (nextInBackground == appInBackground) {
            return;
        }
        appInBackground = nextInBackground;
        JSONObject data = new JSONObject();
        data.put("state", nextInBackground ? "background" : "foreground");
        JSONObject event = new JSONObject();
        event.put("event", "AppStateChange");
        event.put("data", data);
        // The resulting payload is
        // {"detail":{"event":"AppStateChange","data":{"state":"background"|"foreground"}}}, sent
        // under the event name "AI_TOURISM".
        JSONObject payload = new JSONObject();
        payload.put("detail", event);
        sendTourismEvent("AI_TOURISM", payload);
    }

    private void startSystemPage(Callback callback) {
        Activity activity = TourismRoomUtils.getTopActivity();
        // A finishing activity is treated like a missing one, since it cannot host the new screen.
        if (activity == null || activity.isFinishing()) {
            finishSystemPage(false, "Host Activity is unavailable", "UNAVAILABLE", callback);
            return;
        }
        try {
            // Opens the system app-details settings screen for the host's own package, built as a
            // "package:" URI.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            finishSystemPage(false, e.toString(), "OPEN_SETTINGS_FAILED", callback);
            return;
        }
        // Success here means only that the screen was launched, not that the user changed any
        // setting.
        finishSystemPage(true, null, null, callback);
    }

    /**
     * Shared reply builder: it logs and adds error and code only on failure, and a null callback
     * is tolerated.
     */
    private void finishSystemPage(boolean success, String error, String code, Callback callback) {
        JSONObject result = new JSONObject();
        result.put("success", success);
        if (!success) {
            TourismLog.error(TAG, "startSystemPage failed: " + error);
            result.put("error", error);
            result.put("code", code);
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    private void requestPermission(JSONObject params, final Callback callback) {
        TourismLog.info(TAG, "requestPermission, body = " + (params != null ? params.toJSONString() : "empty"));
        String permission = params.getString("permission");
        TourismLog.info(TAG, "requestPermission, permission: " + permission);
        // A missing or empty permission is rejected at once, without calling the permission
        // utility.
        if (TextUtils.isEmpty(permission)) {
            JSONObject failResult = new JSONObject();
            failResult.put("success", false);
            failResult.put("error", "permission is empty");
            callback.invoke(failResult);
        } else {
            TourismPermissionUtil.PermissionGuideResultListener resultListener = new TourismPermissionUtil.PermissionGuideResultListener() {
                @Override
                public void onResult(boolean replyResult) {
                    // The reply carries only the utility's boolean, e.g. {"success":true}.
                    JSONObject result = new JSONObject();
                    result.put("success", replyResult);
                    callback.invoke(result);
                }
            };
            // Title, content and the two modes are optional. fastjson's getIntValue yields 0 for a
            // missing key, so absent modes arrive as 0.
            TourismPermissionUtil.requestPermission(TourismRoomUtils.getTopActivity(), permission,
                    params.getString("title"), params.getString("content"), params.getIntValue("guideMode"),
                    params.getIntValue("jumpMode"), resultListener);
        }
    }

    private void checkPermission(JSONObject params, final Callback callback) {
        TourismLog.info(TAG, "checkPermission, body = " + (params != null ? params.toJSONString() : "empty"));
        JSONArray permissions = params.getJSONArray("options");
        TourismLog.info(TAG, "checkPermission, permission: " + permissions);
        // A missing or empty "options" array fails at once, using the same error text as
        // requestPermission.
        if (permissions == null || permissions.isEmpty()) {
            JSONObject failResult = new JSONObject();
            failResult.put("success", false);
            failResult.put("error", "permission is empty");
            callback.invoke(failResult);
            return;
        }
        // Adapts the Callback to the BridgeCallback the utility expects. Both JSON variants pass
        // the object through unchanged, the finished flag is ignored, and bridge responses are
        // discarded.
        BridgeCallback bridgeCallback = new BridgeCallback() {
            public void sendBridgeResponse(BridgeResponse bridgeResponse) {
            }

            public void sendJSONResponse(JSONObject jsonObject) {
                callback.invoke(jsonObject);
            }

            public void sendJSONResponse(JSONObject jsonObject, boolean finished) {
                callback.invoke(jsonObject);
            }
        };
        TourismPermissionUtil.checkPermission(TourismRoomUtils.getTopActivity(), permissions, bridgeCallback);
    }

    public void doRealTimeAction(JSONObject params, final Callback callback) {
        TourismLog.info(TAG, "doRealTimeAction, body = " + (params != null ? params.toJSONString() : "empty"));
        // Only the "action" string and the nested "params" object are forwarded; other body fields
        // are ignored.
        String action = params.getString("action");
        JSONObject actionParams = params.getJSONObject("params");
        TourismLog.info(TAG, "doRealTimeAction, action: " + action + ", params: " + actionParams);
        // Every sendJSONResponse call reaches the JS callback unchanged, whatever its finished
        // flag, so the manager decides the reply shape.
        BridgeCallback xuiCallback = new BridgeCallback() {

            public void sendBridgeResponse(BridgeResponse bridgeResponse) {}

            public void sendJSONResponse(JSONObject jsonObject) {
                callback.invoke(jsonObject);
            }

            public void sendJSONResponse(JSONObject jsonObject, boolean finished) {
                callback.invoke(jsonObject);
            }
        };
        TourismXUIManager.getInstance().handleReceivedMessage(action, actionParams,xuiCallback);
    }

    private void uploadLog(JSONObject params, Callback callback) {
        // The whole request body is passed to the helper. Success wraps the message as data.msg,
        // and failure maps the helper's code and message to "code" and "error".
        TourismUploadLogHelper.uploadLog(params, new TourismUploadLogHelper.UploadLogCallback() {
            @Override
            public void onSuccess(String msg) {
                JSONObject response = new JSONObject();
                response.put("success", true);
                JSONObject dataObj = new JSONObject();
                dataObj.put("msg", msg);
                response.put("data", dataObj);
                callback.invoke(response);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                JSONObject response = new JSONObject();
                response.put("success", false);
                response.put("error", errorMsg);
                response.put("code", errorCode);
                callback.invoke(response);
            }
        });
    }

    private void preLoadBundle(JSONObject body, Callback callback) {
        // Mirrors uploadLog: the helper's Boolean is returned as data.result under success true,
        // and failures carry the helper's code and message.
        TourismBundlePreLoadHelper.preLoadBundle(body, new TourismBundlePreLoadHelper.PreLoadCallback() {
            @Override
            public void onSuccess(Boolean result) {
                JSONObject response = new JSONObject();
                response.put("success", true);
                JSONObject dataObj = new JSONObject();
                dataObj.put("result", result);
                response.put("data", dataObj);
                callback.invoke(response);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                JSONObject response = new JSONObject();
                response.put("success", false);
                response.put("error", errorMsg);
                response.put("code", errorCode);
                callback.invoke(response);
            }
        });
    }
}
