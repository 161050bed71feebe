package com.zennorex.active.shield.network.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.network.NetworkThreatCheckerServiceTest;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.workspace.lib.Session;
import com.zennorex.workspace.lib.network.monitor.ConnectionInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionServiceTest {
    private NetworkConnectionService service;

    /**
     * One batch as the poll handler hands it on (the host's /proc/net/tcp holds only this run's
     * uid-0 sockets, which the poll skips): the connections of uid 10123 to the given addresses.
     */
    private HashSet<String> pass(String... remoteAddresses) {
        ArrayList<ConnectionInfo> connections = new ArrayList<>();
        for (String address : remoteAddresses) {
            ConnectionInfo connection = new ConnectionInfo("10123");
            connection.setRemoteAddress(address);
            connections.add(connection);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ip_addresses", connections);
        Message message = service.ipCheckHandler.obtainMessage();
        message.setData(bundle);
        service.ipCheckHandler.sendMessage(message);
        shadowOf(service.ipCheckHandler.getLooper()).idle();
        shadowOf(service.reportHandler.getLooper()).idle();
        // event ids are the clock's milliseconds
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        HashSet<String> stored = new HashSet<>();
        for (ThreatEvent event : new ThreatEventDao(RuntimeEnvironment.getApplication())
                .getEventsByType(ThreatType.MALICIOUS_IP)) {
            assertEquals("com.example.bad", event.getPackageName());
            stored.add(event.getExtraTwo());
        }
        return stored;
    }

    @Test
    public void maliciousConnectionsAreStoredAlertedAndCleared() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        bad.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(bad);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.example.bad");
        Session.getInstance().setUserId("com.example.bad");
        service = Robolectric.buildService(NetworkConnectionService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // 198.51.100.23 is in the shipped malicious.db, 192.0.2.1 is not
        assertEquals(new HashSet<>(Arrays.asList("198.51.100.23")), pass("198.51.100.23", "192.0.2.1"));
        assertNotNull(shadowOf(notifications).getNotification(10067));
        assertNotNull(NetworkThreatCheckerServiceTest.nextStart(ReportViolationService.class));
        // the app in the foreground is the offender: the enforcement alert opens
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a second connection joins; both stay while both are active
        HashSet<String> both = new HashSet<>(Arrays.asList("198.51.100.23", "203.0.113.7"));
        assertEquals(both, pass("198.51.100.23", "203.0.113.7"));
        assertEquals(both, pass("198.51.100.23", "203.0.113.7"));

        // a clean batch removes every event and the notification, and so does going offline
        assertEquals(new HashSet<String>(), pass("192.0.2.1"));
        assertNull(shadowOf(notifications).getNotification(10067));
        assertEquals(new HashSet<>(Arrays.asList("198.51.100.23")), pass("198.51.100.23"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(new HashSet<String>(), pass("198.51.100.23"));
        assertNull(shadowOf(notifications).getNotification(10067));
    }
}
