package com.zennorex.active.shield.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.network.data.UpdateMaliciousNetworkDatabaseIntentService;
import com.zennorex.active.shield.policy.ActiveShieldPolicyService;
import com.zennorex.active.shield.policy.WorkspaceConfigurationService;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DeviceIdentity;

@RunWith(RobolectricTestRunner.class)
public class ActiveShieldGCMListenerServiceTest {
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
        app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "ann@example.com");
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    /** Delivers a push message; returns the classes of the services it started. */
    private List<String> push(String event, String packageName) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, ActiveShieldGCMListenerService.class)
                .putExtra("from", "100000000000").putExtra("event", event).putExtra("event_package_name", packageName);
        Robolectric.buildService(ActiveShieldGCMListenerService.class, message).create().startCommand(0, 1);
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private StandInServer.Request upload(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (StandInServer.Request request : StandInServer.requests()) {
                if (request.method.equals("PUT") && request.path.equals(path)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no upload to " + path);
    }

    @Test
    public void commandsStartTheirServicesOnlyWhenActivated() {
        assertEquals(Arrays.asList(ActiveShieldPolicyService.class.getName()), push("as_profile_updated", null));
        assertEquals(Arrays.asList(HeartbeatService.class.getName()), push("heart_beat", null));
        assertEquals(Arrays.asList(WorkspaceConfigurationService.class.getName(), HeartbeatService.class.getName()),
                push("workspace_configuration_updated", null));
        assertEquals(Arrays.asList(UpdateMaliciousNetworkDatabaseIntentService.class.getName()), push("mal_ip_updated", null));
        assertTrue(push("wake_up", null).contains(RegistrationIntentService.class.getName()));
        push("force_check_in", null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ServerPreferences.saveServerAndUser(app, null, null);
        assertEquals(0, push("heart_beat", null).size());
    }

    @Test
    public void uploadsTheAppListAndAnApkToTheDevicesFolder() throws Exception {
        String folder = "/api/v1/ios-vun/Android/" + DeviceIdentity.getIdentifier(app) + "/";
        push("upload_app_list", null);
        assertTrue(upload(folder + "app_list").body.contains(app.getPackageName() + "\n"));
        File list = new File(app.getFilesDir(), "app_list");
        for (int i = 0; i < 50 && list.exists(); i++) {
            Thread.sleep(100); // deleted once the server has answered
        }
        assertFalse(list.exists());

        File apk = new File(app.getCacheDir(), "game.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        push("upload_app_for_analysis", "com.example.game");
        assertArrayEquals(new byte[] {'P', 'K', 3, 4}, upload(folder + "com.example.game").data);
    }

    @Test
    public void tokenRefreshForcesRegistration() {
        Robolectric.buildService(ActiveShieldInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getBooleanExtra("com.zennorex.active.shield.setup.action.EXTRA_FORCE_REGISTER", false));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
