/*
 * Android permission checks and requests for the page. A request may first show a guide dialog;
 * the system request is then made on the activity, and its answer is read when that activity
 * resumes after the system dialog. A denial with jumpMode 1 opens the app's details settings
 * screen, as startSystemPage does.
 */
package com.alipay.multiplatform.phone.product.tourism.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 导游权限工具类
 */
public class TourismPermissionUtil {

    private static final String TAG = "TourismPermissionUtil";

    /**
     * Passed to requestPermissions to label the system request; the answer is taken in
     * requestSystemPermission's resume callback, not matched by this code.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x7001;

    /**
     * Answers {"success":true,"data":{permission:granted,...}} for each permission named.
     */
    public static void checkPermission(Activity activity, JSONArray permissions, BridgeCallback bridgeCallback) {
        // With no activity, the reply is {"success":false,"error":"activity is null"} and the
        // permission list is never read.
        if (activity == null) {
            TourismLog.error(TAG, "checkPermission: activity is null");
            TourismRoomUtils.sendFailResult(bridgeCallback, "activity is null");
            return;
        }
        JSONObject data = new JSONObject();
        // Each name becomes a key with its grant state, so a repeated name gives one key and an
        // empty array gives data {}. Example: CAMERA granted and RECORD_AUDIO not gives
        // {"success":true,"data":{"android.permission.CAMERA":true,"android.permission.RECORD_AUDIO":false}}.
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.getString(i);
            data.put(permission, isGranted(activity, permission));
        }
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("data", data);
        TourismLog.info(TAG, "checkPermission: " + result);
        bridgeCallback.sendJSONResponse(result);
    }

    /**
     * @param guideMode 1 shows a guide dialog with title and content before the system request
     * @param jumpMode  1 opens the app's details settings screen when the permission is denied
     */
    public static void requestPermission(final Activity activity, final String permission, String title,
                                         String content, int guideMode, final int jumpMode,
                                         final PermissionGuideResultListener listener) {
        TourismLog.info(TAG, "requestPermission: " + permission + ", guideMode=" + guideMode + ", jumpMode=" + jumpMode);
        // Every path ends in one listener call, so listener must be non-null; an unusable activity
        // answers false at once, with no dialog and no request.
        if (activity == null || activity.isFinishing()) {
            TourismLog.error(TAG, "requestPermission: activity is unavailable");
            listener.onResult(false);
            return;
        }
        // A permission already held answers true at once, even when guideMode is 1 or jumpMode is
        // 1.
        if (isGranted(activity, permission)) {
            listener.onResult(true);
            return;
        }
        // Any guideMode other than 1 skips the dialog and goes straight to the system request.
        if (guideMode != 1) {
            requestSystemPermission(activity, permission, jumpMode, listener);
            return;
        }
        // Not cancelable, so back or an outside touch cannot close it; only the two buttons do.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TourismLog.info(TAG, "requestPermission: guide cancelled");
                        // Cancel answers false with no system request, and jumpMode is not
                        // applied, so no settings screen opens.
                        listener.onResult(false);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK continues on the same path used when there is no guide.
                        requestSystemPermission(activity, permission, jumpMode, listener);
                    }
                })
                .show();
    }

    private static boolean isGranted(Activity activity, String permission) {
        // Checks the current state only; PERMISSION_GRANTED gives true and anything else gives
        // false.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registers a one-shot resume callback, then asks the system; the listener is answered on the
     * next resume of the activity.
     */
    private static void requestSystemPermission(final Activity activity, final String permission, final int jumpMode,
                                                final PermissionGuideResultListener listener) {
        // The system dialog pauses the activity; the answer is known once it resumes.
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Removed on the first resume, so later resumes neither check again nor call the
                // listener a second time.
                activity.unregisterActivityLifecycleCallbacks(this);
                boolean granted = isGranted(activity, permission);
                TourismLog.info(TAG, "requestPermission: " + permission + " granted=" + granted);
                // A denial with jumpMode 1 opens the settings screen for "package:" plus this
                // app's package before the listener gets false; any other jumpMode only answers
                // false.
                if (!granted && jumpMode == 1) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
                listener.onResult(granted);
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
            }
        });
        // Comes after registration so the callback is already in place when the system dialog
        // pauses and then resumes the activity.
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSION);
    }

    /**
     * 权限引导结果回调
     */
    public interface PermissionGuideResultListener {
        /**
         * true only when the permission is held at the end of the flow.
         */
        void onResult(boolean result);
    }
}
