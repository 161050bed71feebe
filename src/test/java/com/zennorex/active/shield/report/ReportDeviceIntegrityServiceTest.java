package com.zennorex.active.shield.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportDeviceIntegrityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();

    /** Device setting of one check: bad(true) turns it bad, bad(false) good again. */
    interface Setting {
        void bad(boolean bad);
    }

    private void check(String key) {
        Intent intent = new Intent(app, ReportDeviceIntegrityService.class).putExtra(key, true);
        Robolectric.buildIntentService(ReportDeviceIntegrityService.class, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ThreatEvent> stored(ThreatType type) {
        ThreatEventDao dao = new ThreatEventDao(app);
        List<ThreatEvent> events = dao.getEventsByType(type);
        dao.close();
        return events;
    }

    /** Each check stores one event when its setting turns bad and removes them when it turns good. */
    @Test
    public void badSettingStoresOneEventAndStartsReportingGoodSettingRemovesIt() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("vulnerability"));
        final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ShadowDevicePolicyManager admins = shadowOf(dpm);
        admins.setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        final ComponentName other = new ComponentName("com.other.admin", "com.other.admin.Receiver");
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.amazon.venezia";

        Object[][] checks = {
            {"INSTALL_UNKNOWN_SOURCE_REPORT", ThreatType.UNKNOWN_SOURCE_INSTALLATION, (Setting) bad ->
                Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, bad ? 1 : 0)},
            {"DEVELOPER_MODE_ENABLED", ThreatType.DEV_MODE_ENABLED, (Setting) bad ->
                Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, bad ? 1 : 0)},
            {"USB_ENABLED_REPORT", ThreatType.USB_DEBUGGING_ENABLED, (Setting) bad ->
                Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, bad ? 1 : 0)},
            {"DEVICE_SCREEN_PASS_CODE_PROTECTION", ThreatType.SCREEN_PASS_CODE_NOT_PRESENT, (Setting) bad ->
                shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(!bad)},
            {"DEVICE_ENCRYPTION_REPORT", ThreatType.DEVICE_ENCRYPTED, (Setting) bad ->
                admins.setStorageEncryptionStatus(bad ? DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE
                        : DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE)},
            {"DEVICE_ADMIN", ThreatType.DEVICE_ADMIN_LIST, (Setting) bad -> {
                if (bad) admins.setActiveAdmin(other); else dpm.removeActiveAdmin(other);
            }},
            {"third_party_stores", ThreatType.THIRD_PARTY_STORES, (Setting) bad -> {
                if (bad) shadowOf(app.getPackageManager()).installPackage(store);
                else shadowOf(app.getPackageManager()).removePackage(store.packageName);
            }},
            {"OUT_OF_DATE_OS", ThreatType.OUT_OF_DATE_OS, (Setting) bad ->
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", bad ? 22 : Build.VERSION_CODES.VANILLA_ICE_CREAM)},
        };
        for (Object[] c : checks) {
            String key = (String) c[0];
            ThreatType type = (ThreatType) c[1];
            Setting setting = (Setting) c[2];
            setting.bad(false);
            check(key);
            shadowOf(app).clearStartedServices();
            setting.bad(true);
            check(key);
            check(key);
            setting.bad(false);
            assertEquals(key, 1, stored(type).size());
            assertEquals(key, ReportViolationService.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals(key, null, shadowOf(app).getNextStartedService());
            check(key);
            assertEquals(key, 0, stored(type).size());
        }
        assertEquals(4 * checks.length, broadcasts.size());
    }

    /** The first check of an unencrypted device records it; file-based encryption counts as encrypted. */
    @Test
    public void firstCheckFindsNoEncryptionAndPerUserEncryptionClearsIt() {
        ShadowDevicePolicyManager admins = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        admins.setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        admins.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        check("DEVICE_ENCRYPTION_REPORT");
        assertEquals(1, stored(ThreatType.DEVICE_ENCRYPTED).size());
        admins.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);
        check("DEVICE_ENCRYPTION_REPORT");
        assertEquals(0, stored(ThreatType.DEVICE_ENCRYPTED).size());
    }
}
