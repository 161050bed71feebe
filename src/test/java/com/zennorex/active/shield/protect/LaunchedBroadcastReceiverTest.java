package com.zennorex.active.shield.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.policy.ShieldPolicy;
import com.zennorex.active.shield.setup.ServerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class LaunchedBroadcastReceiverTest {

    /** A launch reported by this app's detector, of an app with stored threats, raises the alert. */
    @Test
    public void launchOfThreatenedAppFromOwnDetectorShowsAlert() {
        ActiveShieldApplication app = (ActiveShieldApplication) RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "user@example.com");
        PolicyStore.getInstance(app).savePolicy(new ShieldPolicy(true));
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.bank";
        shadowOf(app.getPackageManager()).installPackage(bank);
        ThreatEvent event = new ThreatEvent(1, ThreatType.MALICIOUS_IP);
        event.setPackageName("com.bank");
        ThreatEventDao dao = new ThreatEventDao(app);
        dao.insertEvent(event);
        dao.close();
        app.refreshThreatState();
        Intent launch = new Intent("com.zennorex.workspace.app_launch").putExtra("package", "com.bank");

        app.sendBroadcast(new Intent(launch).putExtra("source", "com.other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(launch.putExtra("source", app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("com.bank", alert.getBundleExtra("message").getString("app_package"));
    }
}
