/*
 * Host example: plays the page runtime's part under Robolectric as the Android host. It creates a
 * host activity, loads TourismModule with a runtime context whose JavaScript side prints each
 * event, caches one content view as the page does, installs this project's bundle in the host
 * stand-in and then reads request lines from the file given on the command line:
 *   a JSON line           sent to tourismJsapiCommonChannel, each reply printed
 *   background/foreground stop or start the host activity
 *   grant/deny            answer the pending system permission request; the activity then resumes
 *   dialog ok/cancel      press a button of the shown dialog
 *   dispose               calls onDispose()
 * Blank lines and lines starting with # are skipped. After each line the main looper is idled and
 * any activity that was started is printed.
 * Start: mvn -q process-test-classes exec:java -Dexec.args="samples/requests.txt"
 */
package com.alipay.multiplatform.phone.product.tourism.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.xriver.bundlex.module.B2HApplicationContext;
import com.alipay.android.phone.xriver.bundlex.module.Callback;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.multiplatform.phone.product.tourism.agent.jsapi.TourismModule;
import com.alipay.xui.runtime.realtime.XUIRealTimeComponent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TourismHostExample {

    private static final String FILE_PROPERTY = "tourism.example.file";

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("usage: TourismHostExample REQUEST_FILE");
            System.exit(2);
        }
        System.setProperty(FILE_PROPERTY, args[0]);
        Result result = JUnitCore.runClasses(TourismHostExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        ShadowApplication application = shadowOf(activity.getApplication());

        TourismModule module = new TourismModule(new B2HApplicationContext() {
            @Override
            public void emitEvent(String moduleName, String eventName, Map<String, Object> data) {
                System.out.println("JS event " + moduleName + "." + eventName + ": " + JSON.toJSONString(data));
            }
        });
        System.out.println("module loaded: " + module.getName());
        module.addEventListener("AI_TOURISM");
        TourismXUIManager.getInstance().addContentView(XUIRealTimeComponent.ComponentViewType.PREVIEW,
                new View(activity), new JSONObject());
        LauncherApplicationAgent.getInstance().getBundleContext()
                .installBundle(TourismXUIManager.class.getAnnotation(MpaasClassInfo.class).BundleName());

        Callback reply = new Callback() {
            @Override
            public void invoke(Object... args) {
                System.out.println("reply: " + JSON.toJSONString(args[0]));
            }
        };
        for (String line : Files.readAllLines(Paths.get(System.getProperty(FILE_PROPERTY)))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("{")) {
                module.tourismJsapiCommonChannel(line, reply);
            } else if (line.equals("background")) {
                host.pause().stop();
            } else if (line.equals("foreground")) {
                host.restart().resume();
            } else if (line.equals("grant") || line.equals("deny")) {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (line.equals("grant")) {
                    application.grantPermissions(request.requestedPermissions);
                } else {
                    application.denyPermissions(request.requestedPermissions);
                }
                // As the system does: the activity pauses for its dialog, gets the result, resumes.
                host.pause();
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                        request.requestCode, Activity.RESULT_OK, null);
                host.resume();
            } else if (line.equals("dialog ok") || line.equals("dialog cancel")) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(line.equals("dialog ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (line.equals("dispose")) {
                module.onDispose();
            } else {
                System.out.println("unknown line");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = application.getNextStartedActivity()) != null) {
                System.out.println("started activity: " + started);
            }
        }
    }
}
