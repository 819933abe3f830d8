/*
 * Robolectric tests that drive TourismModule through tourismJsapiCommonChannel with the same JSON
 * a page sends, and check its replies, events, log records and started activities. Each test
 * builds a fresh host activity, resets the TourismXUIManager singleton and creates a module whose
 * emitEvent keeps only AI_TOURISM detail objects. Every call idles the main looper so that work
 * posted by the module runs before the assertions. The first group checks the normal jobs; the
 * second checks parameter rules, refusals and missing-host cases.
 */
package com.alipay.multiplatform.phone.product.tourism.agent.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.multiplatform.phone.product.tourism.agent.TourismXUIManager;
import com.alipay.xui.runtime.realtime.XUIRealTimeComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TourismModuleTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private ActivityController<Activity> host;
    private Activity activity;
    private ShadowApplication application;
    private TourismModule module;
    /**
     * Holds only the "detail" object of each AI_TOURISM event, in arrival order; events with any
     * other name are dropped by the listener built in setUp.
     */
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final List<JSONObject> replies = new ArrayList<JSONObject>();

    @Before
    public void setUp() {
        // The manager is a shared singleton, so it is destroyed first; otherwise a view or
        // component left by an earlier test would change start results here.
        TourismXUIManager.getInstance().destroy();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        application = shadowOf(activity.getApplication());
        module = new TourismModule((moduleName, eventName, data) -> {
            if ("AI_TOURISM".equals(eventName)) {
                events.add(new JSONObject(data).getJSONObject("detail"));
            }
        });
    }

    /** Sends a request as the page does; answers the newest reply, or null when none came. */
    private JSONObject call(String action, String body) {
        // The reply count is taken before the call, so only a reply that arrives during this call
        // or the idle after it is returned. A request held by a guide dialog therefore returns
        // null, as in requestsPermissionWithGuide.
        int count = replies.size();
        // The body is pasted into the JSON text unescaped, so callers must pass valid JSON text
        // such as "{}".
        module.tourismJsapiCommonChannel("{\"action\":\"" + action + "\",\"body\":" + body + "}",
                args -> replies.add((JSONObject) args[0]));
        idle();
        return replies.size() > count ? replies.get(replies.size() - 1) : null;
    }

    private JSONObject realTime(String action, String params) {
        // Wraps a session action, so realTime("pause", "{}") sends
        // {"action":"doRealTimeAction","body":{"action":"pause","params":{}}}.
        return call("doRealTimeAction", "{\"action\":\"" + action + "\",\"params\":" + params + "}");
    }

    private void addView() {
        TourismXUIManager.getInstance().addContentView(XUIRealTimeComponent.ComponentViewType.PREVIEW,
                new View(activity), null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins every captured message for the tag, one per line; captured messages pile up across the
     * test, so later checks cut off earlier text with substring.
     */
    private String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<String>();
        for (JSONObject event : events) {
            names.add(event.getString("event"));
        }
        return names;
    }

    /** The user answers the system dialog; the activity pauses for it and resumes. */
    private void answerPermission(boolean grant) {
        // Uses the newest system request. pause().resume() is enough because TourismPermissionUtil
        // reads the grant state when the activity resumes, not from a delivered result.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            application.grantPermissions(permissions);
        } else {
            application.denyPermissions(permissions);
        }
        host.pause().resume();
        idle();
    }

    private void assertSettingsStarted() {
        // Takes the next started intent, so each call consumes one; it must be the app's details
        // settings screen for "package:" plus this package.
        Intent intent = application.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    private void assertFailure(String error, JSONObject reply) {
        // get keeps the Boolean, so a missing "success" key fails this check instead of passing as
        // false.
        assertEquals(false, reply.get("success"));
        assertEquals(error, reply.getString("error"));
    }

    // Jobs

    @Test
    public void loadsAndDisposes() {
        assertEquals("tourismHighPerformanceChannelDefine", module.getName());
        // After dispose, app state registration must fail and the dispatcher must no longer reach
        // this module, so no event is captured.
        module.onDispose();
        assertFailure("App state listener unavailable", call("registerAppStateListener", "{}"));
        TourismEventDispatcher.sendEvent("AI_TOURISM", new JSONObject());
        assertTrue(events.isEmpty());
    }

    @Test
    public void checksPermissions() {
        // Only the camera is granted, so the reply maps CAMERA to true and RECORD_AUDIO to false.
        application.grantPermissions(CAMERA);
        JSONObject reply = call("getAppAuthorizeSetting", "{\"options\":[\"" + CAMERA + "\",\"" + AUDIO + "\"]}");
        assertEquals(true, reply.get("success"));
        assertEquals(true, reply.getJSONObject("data").get(CAMERA));
        assertEquals(false, reply.getJSONObject("data").get(AUDIO));
    }

    @Test
    public void requestsPermissionWithGuide() {
        // The guide dialog holds the reply back; it comes only after OK is pressed and the system
        // request is answered.
        assertNull(call("requestPermission", "{\"permission\":\"" + CAMERA + "\",\"title\":\"t\",\"content\":\"c\",\"guideMode\":1}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answerPermission(true);
        assertEquals("{\"success\":true}", replies.get(0).toJSONString());
    }

    @Test
    public void startsSession() {
        addView();
        assertEquals("{\"success\":true}", realTime("start", "{}").toJSONString());
    }

    @Test
    public void controlsAndStopsSession() {
        addView();
        realTime("start", "{}");
        assertEquals(true, realTime("pause", "{}").get("success"));
        XUIRealTimeComponent component = TourismXUIManager.getInstance().getCurrentRealTimeComponent();
        assertEquals(true, realTime("stop", "{}").get("success"));
        // A second release returns false, which shows that stop already released the component it
        // had.
        assertEquals("already released", false, component.release());
        assertTrue(log("TourismMonitor").contains("reportTourismDuration"));
        // After stop the component is gone, so the next action fails with this message.
        assertFailure("mRealTimeComponent is null", realTime("pause", "{}"));
    }

    @Test
    public void forwardsSessionEvents() {
        addView();
        realTime("start", "{}");
        realTime("sendEvent", "{\"event\":\"SEND_TEXT\",\"text\":\"hi\"}");
        // A SEND_TEXT is expected to produce focus start, the agent reply carrying the text, then
        // focus cancel, in this order.
        assertEquals(Arrays.asList("START_FOCUS", "AGENT_REPLY", "CANCEL_FOCUS"), eventNames());
        assertEquals("hi", events.get(1).getJSONObject("data").getString("text"));
    }

    @Test
    public void startsSystemPage() {
        assertEquals(true, call("startSystemPage", "{}").get("success"));
        assertSettingsStarted();
    }

    @Test
    public void preloadsBundle() {
        String bundle = TourismXUIManager.class.getAnnotation(MpaasClassInfo.class).BundleName();
        // The bundle is installed first so that loadBundle answers true.
        LauncherApplicationAgent.getInstance().getBundleContext().installBundle(bundle);
        JSONObject reply = call("preLoadBundle", "{\"bundleName\":\"" + bundle + "\"}");
        assertEquals(true, reply.get("success"));
        assertEquals(true, reply.getJSONObject("data").get("result"));
    }

    @Test
    public void uploadsLog() {
        JSONObject reply = call("uploadLog", "{\"content\":\"page says hello\"}");
        assertEquals(true, reply.get("success"));
        assertTrue(reply.getJSONObject("data").getString("msg").length() > 0);
        assertTrue(log("TourismUploadLog").contains("page says hello"));
    }

    @Test
    public void sendsAppStateEventsUntilUnregistered() {
        call("registerAppStateListener", "{}");
        host.pause().stop();
        // Exactly two events are expected, background then foreground; the stop after
        // unregistering must send nothing.
        host.restart().resume();
        call("unregisterAppStateListener", "{}");
        host.pause().stop();
        assertEquals(2, events.size());
        assertEquals("background", events.get(0).getJSONObject("data").getString("state"));
        assertEquals("foreground", events.get(1).getJSONObject("data").getString("state"));
    }

    @Test
    public void monitorRecordsInitAndActions() {
        addView();
        realTime("start", "{}");
        String records = log("TourismMonitor");
        assertTrue(records.contains("reportInitResult: success=true"));
        assertTrue(records.contains("reportReceivedMessage: success=true, actionType=start"));
    }

    // Rules and error paths

    @Test
    public void rejectsEmptyPermissions() {
        // An empty options array, a missing options key and an empty permission string are all
        // refused with the same error.
        assertFailure("permission is empty", call("getAppAuthorizeSetting", "{\"options\":[]}"));
        assertFailure("permission is empty", call("getAppAuthorizeSetting", "{}"));
        assertFailure("permission is empty", call("requestPermission", "{\"permission\":\"\"}"));
    }

    @Test
    public void cancelledGuideAndDenialWithJump() {
        call("requestPermission", "{\"permission\":\"" + CAMERA + "\",\"guideMode\":1}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("{\"success\":false}", replies.get(0).toJSONString());
        // Cancelling the guide must answer false without ever making a system request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Without guideMode no dialog is shown; the denial with jumpMode 1 must answer false and
        // open the settings screen.
        call("requestPermission", "{\"permission\":\"" + AUDIO + "\",\"jumpMode\":1}");
        answerPermission(false);
        assertEquals("{\"success\":false}", replies.get(1).toJSONString());
        assertSettingsStarted();
    }

    @Test
    public void startFailures() {
        addView();
        // Two refused configs with a view, then two starts after destroy removed the view. Each
        // adds one failed init record: four matches split the log into five pieces, and 5 - 1 = 4.
        assertFailure("initRealTimeComponent failed",
                realTime("start", "{\"foregroundServiceConfig\":{\"backgroundMode\":2}}"));
        assertFailure("initRealTimeComponent failed", realTime("start", "{\"realtimeMode\":\"auto\"}"));
        TourismXUIManager.getInstance().destroy();
        assertFailure("initRealTimeComponent failed", realTime("start", "{}"));
        assertFailure("initRealTimeComponent failed", realTime("start", "{}"));
        assertEquals(4, log("TourismMonitor").split("reportInitResult: success=false").length - 1);
    }

    @Test
    public void componentConfigDefaultsAndChecks() {
        // With no content view, setting a config is refused.
        assertEquals(false, TourismXUIManager.getInstance().setComponentConfig(new JSONObject()));
        addView();
        // The log must show the defaults and conversions: empty biz becomes ai_tourist_agent, a
        // blank title and a number subTitle get the default texts, outSamplerate -1 becomes 16000,
        // voiceCode 101 becomes the string "101", fps 0 becomes 15, trigger 2 becomes 0, and
        // resolution defaults to 720*1280.
        realTime("start", "{\"realtimeMode\":\"manual\",\"biz\":\"\",\"subBiz\":\"tour\","
                + "\"foregroundServiceConfig\":{\"title\":\"  \",\"subTitle\":5,\"actionScheme\":\"s://x\",\"foregroundMode\":1.0},"
                + "\"ttsConfig\":{\"outSamplerate\":-1,\"voiceCode\":101},\"videoConfig\":{\"fps\":0,\"trigger\":2}}");
        String config = log("TourismXUIManager");
        for (String expected : new String[]{"realtimeMode=MANUAL", "videoSource=CAMERA", "biz=ai_tourist_agent",
                "subBiz=tour", "foregroundMode=1", "title=AI 导游", "subTitle=通话中", "actionScheme=s://x",
                "\"outSamplerate\":16000", "\"voiceCode\":\"101\"", "\"resolution\":\"720*1280\"", "\"fps\":15",
                "\"trigger\":0"}) {
            assertTrue(expected, config.contains(expected));
        }
        // A foregroundServiceConfig without backgroundMode must log no backgroundMode value.
        assertTrue(!config.contains("backgroundMode="));

        realTime("stop", "{}");
        realTime("start", "{\"ttsConfig\":{\"outSamplerate\":24000},"
                + "\"videoConfig\":{\"fps\":30,\"trigger\":1,\"resolution\":\"1080*1920\"}}");
        // Only the text logged after the first check is read, so these matches come from the
        // second start alone.
        String second = log("TourismXUIManager").substring(config.length());
        for (String expected : new String[]{"\"outSamplerate\":24000", "\"resolution\":\"1080*1920\"",
                "\"fps\":30", "\"trigger\":1"}) {
            assertTrue(expected, second.contains(expected));
        }
    }

    @Test
    public void refusedAndUnknownActions() {
        addView();
        realTime("start", "{}");
        // sendEvent with no event, or with an event name it does not know, must fail and name the
        // action type.
        assertFailure("action failed, actionType=sendEvent", realTime("sendEvent", "{}"));
        assertFailure("action failed, actionType=sendEvent", realTime("sendEvent", "{\"event\":\"FLY\"}"));
        realTime("release", "{}");
        // After release, the failing pause must emit one ERROR event and a RECEIVE_ERROR monitor
        // record.
        assertFailure("action failed, actionType=pause", realTime("pause", "{}"));
        assertEquals(Arrays.asList("ERROR"), eventNames());
        assertTrue(log("TourismMonitor").contains("errorType=RECEIVE_ERROR"));
        assertFailure("action failed, actionType=fly", realTime("fly", "{}"));
    }

    @Test
    public void repeatedStateCallbackSendsNoEvent() throws Exception {
        call("registerAppStateListener", "{}");
        // The private listener field is read by reflection; a foreground callback while the app is
        // already in the foreground must send no event.
        Field field = TourismModule.class.getDeclaredField("appStateListener");
        field.setAccessible(true);
        ((FgBgMonitor.FgBgListener) field.get(module)).onMoveToForeground(new FgBgMonitor.ProcessInfo());
        assertTrue(events.isEmpty());
    }

    @Test
    public void noHostActivity() {
        // Once the only activity is destroyed there is no top activity, so startSystemPage answers
        // code UNAVAILABLE and both permission calls fail.
        host.pause().stop().destroy();
        JSONObject reply = call("startSystemPage", "{}");
        assertEquals("UNAVAILABLE", reply.getString("code"));
        assertEquals(false, call("getAppAuthorizeSetting", "{\"options\":[\"" + CAMERA + "\"]}").get("success"));
        assertEquals("{\"success\":false}", call("requestPermission", "{\"permission\":\"" + CAMERA + "\"}").toJSONString());
    }

    @Test
    public void helperFailures() {
        // Empty content and a missing bundleName must each fail with a non-empty error code.
        JSONObject upload = call("uploadLog", "{\"content\":\"\"}");
        assertEquals(false, upload.get("success"));
        assertTrue(upload.getString("code").length() > 0);
        JSONObject preload = call("preLoadBundle", "{}");
        assertEquals(false, preload.get("success"));
        assertTrue(preload.getString("code").length() > 0);
    }
}
