package com.zennorex.workspace.lib.intercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.zennorex.active.shield.network.NetworkThreatCheckerServiceTest;
import com.zennorex.workspace.lib.Session;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Logger;

@RunWith(RobolectricTestRunner.class)
public class RunningProcessServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void installLauncher() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.launcher";
        launcher.activityInfo.name = "com.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
    }

    /**
     * On an API 21 device the detector finds the top app, keeps it in the Session and broadcasts
     * its launch; when the service is destroyed the restart receiver starts it again.
     */
    @Test
    public void detectsForegroundAppBroadcastsLaunchAndIsRestarted() {
        installLauncher();
        ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo("com.bank", 1234, new String[] {"com.bank"});
        top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ReflectionHelpers.setField(top, "processState", 2);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(top));

        ServiceController<RunningProcessService> controller = Robolectric.buildService(RunningProcessService.class)
                .create().startCommand(0, 1);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        shadowOf(controller.get().detectionHandler.getLooper()).idleFor(Duration.ofMillis(100));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        assertEquals("com.bank", Session.getInstance().getForegroundPackage());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent launch = sent.get(sent.size() - 1);
        assertEquals("com.zennorex.workspace.app_launch", launch.getAction());
        assertEquals("com.bank", launch.getStringExtra("package"));
        assertEquals(app.getPackageName(), launch.getStringExtra("source"));
        // only this app's receivers get it
        assertEquals(app.getPackageName(), launch.getPackage());

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RunningProcessService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Two start commands keep one poll every 100 ms, and destroying the service ends its thread.
     */
    @Test
    public void startedTwicePollsOnceAndStopsAtDestroy() throws InterruptedException {
        installLauncher();
        ServiceController<RunningProcessService> controller = Robolectric.buildService(RunningProcessService.class).create();
        final Runnable poll = controller.get().pollRunnable;
        final int[] polls = {0};
        controller.get().pollRunnable = () -> {
            polls[0]++;
            poll.run();
        };
        controller.startCommand(0, 1).startCommand(0, 2);
        Looper looper = controller.get().detectionHandler.getLooper();
        shadowOf(looper).idleFor(Duration.ofMillis(1000));
        assertEquals(10, polls[0]);

        NetworkThreatCheckerServiceTest.assertWorkersEndAtDestroy(controller.get(), looper);
    }

    /** The accessibility service logs the package of each window change. */
    @Test
    public void windowChangesAreLogged() {
        Logger.setEnabled(true);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.bank");
        Robolectric.buildService(WindowChangeDetectingService.class).create().get().onAccessibilityEvent(event);
        Logger.setEnabled(false);
        assertTrue(ShadowLog.getLogsForTag("WindowChangeDetectingService").get(0).msg.contains("com.bank"));
    }
}
