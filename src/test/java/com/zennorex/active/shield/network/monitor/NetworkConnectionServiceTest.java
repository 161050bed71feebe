package com.zennorex.active.shield.network.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.network.NetworkThreatCheckerServiceTest;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.workspace.lib.Session;
import com.zennorex.workspace.lib.network.monitor.ConnectionInfo;
import com.zennorex.workspace.lib.network.monitor.MaliciousLinkDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionServiceTest {
    private NetworkConnectionService service;

    /** One batch as the poll handler hands it on: the connections of uid 65534 to the given addresses. */
    private HashSet<String> pass(String... remoteAddresses) {
        ArrayList<ConnectionInfo> connections = new ArrayList<>();
        for (String address : remoteAddresses) {
            ConnectionInfo connection = new ConnectionInfo("65534");
            connection.setRemoteAddress(address);
            connections.add(connection);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ip_addresses", connections);
        Message message = service.ipCheckHandler.obtainMessage();
        message.setData(bundle);
        service.ipCheckHandler.sendMessage(message);
        return stored();
    }

    /** Runs the check and report threads, then returns the addresses of the stored MALICIOUS_IP events. */
    private HashSet<String> stored() {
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
    public void maliciousConnectionsAreStoredAlertedAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        bad.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(bad);
        shadowOf(app.getPackageManager()).setPackagesForUid(65534, "com.example.bad");
        Session.getInstance().setForegroundPackage("com.example.bad");
        // the test's database in place of the local copy: loopback and 198.51.100.23 are malicious
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                new File(app.getFilesDir(), "local_malicious_network.db"), null);
        database.execSQL("CREATE TABLE malicious_links (ip TEXT)");
        database.execSQL("INSERT INTO malicious_links VALUES ('127.0.0.1'), ('198.51.100.23')");
        database.close();
        service = Robolectric.buildService(NetworkConnectionService.class,
                new Intent(app, NetworkConnectionService.class)).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the user nobody holds 11 connections to a loopback listener (the poll skips uid 0 and
        // hands on more than 10); the poll 5 s after the start reads them from /proc/net/tcp
        ArrayList<Socket> accepted = new ArrayList<>();
        try (ServerSocket listener = new ServerSocket(0, 20, InetAddress.getByName("127.0.0.1"))) {
            listener.setSoTimeout(5000);
            Process child = new ProcessBuilder("setpriv", "--reuid=65534", "--regid=65534", "--clear-groups",
                    "bash", "-c", "for i in $(seq 3 13); do eval \"exec $i<>/dev/tcp/127.0.0.1/"
                    + listener.getLocalPort() + "\"; done; read x").start();
            try {
                while (accepted.size() < 11) {
                    accepted.add(listener.accept());
                }
                shadowOf(service.pollHandler.getLooper()).idle();
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
                shadowOf(service.pollHandler.getLooper()).idle();
                assertEquals(new HashSet<>(Arrays.asList("127.0.0.1")), stored());
            } finally {
                child.destroy();
                child.waitFor(5, TimeUnit.SECONDS);
                for (Socket socket : accepted) {
                    socket.close();
                }
            }
        }
        assertNotNull(shadowOf(notifications).getNotification(10067));
        assertNotNull(NetworkThreatCheckerServiceTest.nextStart(ReportViolationService.class));
        // the app in the foreground is the offender: the enforcement alert opens
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a second connection joins; both stay while both are active
        HashSet<String> both = new HashSet<>(Arrays.asList("127.0.0.1", "198.51.100.23"));
        assertEquals(both, pass("127.0.0.1", "198.51.100.23", "192.0.2.1"));
        assertEquals(both, pass("127.0.0.1", "198.51.100.23"));

        // a clean batch removes every event and the notification, and so does going offline
        assertEquals(new HashSet<String>(), pass("192.0.2.1"));
        assertNull(shadowOf(notifications).getNotification(10067));
        assertEquals(new HashSet<>(Arrays.asList("198.51.100.23")), pass("198.51.100.23"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(new HashSet<String>(), pass("198.51.100.23"));
        assertNull(shadowOf(notifications).getNotification(10067));
    }

    /** A first copy of the shipped database that fails (the disk is full) is made again at the next start. */
    @Test
    public void lookupCopiesTheShippedDatabaseAgainAfterAFailedCopy() {
        Application app = RuntimeEnvironment.getApplication();
        Context fullDisk = new ContextWrapper(app) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                return new FileOutputStream(new File(getFilesDir(), name)) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        throw new IOException("No space left on device");
                    }
                };
            }
        };
        assertNull(new MaliciousLinkDatabase(fullDisk, null).queryMaliciousIps(new String[] {"203.0.113.7"}));
        assertArrayEquals(new String[] {"203.0.113.7"},
                new MaliciousLinkDatabase(app, null).queryMaliciousIps(new String[] {"203.0.113.7", "192.0.2.1"}));
    }

    @Test
    public void oneStartedPollRunsUntilTheServiceIsDestroyed() throws Exception {
        service = Robolectric.buildService(NetworkConnectionService.class).create().startCommand(0, 1).startCommand(0, 2).get();
        Looper poll = service.pollHandler.getLooper();
        shadowOf(poll).idle();
        // a single poll waits for its turn in 5 s
        assertEquals(1, ((ShadowPausedMessageQueue) shadowOf(poll.getQueue())).internalGetSize());
        NetworkThreatCheckerServiceTest.assertWorkersEndAtDestroy(service, poll,
                service.ipCheckHandler.getLooper(), service.reportHandler.getLooper());
    }
}
