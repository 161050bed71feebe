package com.zennorex.active.shield.enforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.policy.ShieldPolicy;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class EnforcerServiceTest {

    private static void deliver(ShadowLooper enforcer) {
        shadowOf(Looper.getMainLooper()).idle();
        enforcer.idle();
    }

    /** Alerts come every interval only while the app's screens are away, and stop with stopEnforcing. */
    @Test
    public void alertsWhileScreensAreAwayUntilStopped() throws Exception {
        ActiveShieldApplication app = (ActiveShieldApplication) RuntimeEnvironment.getApplication();
        ShieldPolicy policy = new ShieldPolicy(true);
        policy.setInterval(1);
        PolicyStore.getInstance(app).savePolicy(policy);
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.bank";
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = "com.bank";
        bank.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(bank);
        ThreatEvent event = new ThreatEvent(1, ThreatType.APP_REPACKAGED);
        event.setPackageName("com.bank");
        ThreatEventDao dao = new ThreatEventDao(app);
        dao.insertEvent(event);
        dao.close();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup(); // a screen in front

        app.refreshThreatState();
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(EnforcerService.class.getName()));
        ServiceController<EnforcerService> controller = Robolectric.buildService(EnforcerService.class, start)
                .create().startCommand(0, 1);
        ShadowLooper enforcer = shadowOf(controller.get().handler.getLooper());
        enforcer.idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The screens go away, come back and go away again within one interval: one alert loop only.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        deliver(enforcer);
        screen.pause().resume();
        deliver(enforcer);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        deliver(enforcer);
        Thread.sleep(5); // the interval since the screens left is measured on the wall clock
        enforcer.idleFor(Duration.ofSeconds(1));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("com.bank", alert.getBundleExtra("message").getString("app_package"));
        assertEquals("Bank", alert.getBundleExtra("message").getString("app_name"));

        EnforcerService.stopEnforcing(app);
        assertEquals(EnforcerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        Thread thread = controller.get().handler.getLooper().getThread();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
