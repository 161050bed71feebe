package com.zennorex.active.shield.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.policy.ShieldPolicy;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class NetworkThreatCheckerServiceTest {
    static final String STRIPPED = "<html><body><a href=\"http://www.google.com/\" class=\"Acme\">google</a></body></html>";
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
        app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
    }

    @After
    public void tearDown() {
        StandInServer.reset();
    }

    /** Joins the Wi-Fi network ssid/bssid, with these nearby networks (ssid, bssid, capabilities). */
    public static void wifi(String ssid, String bssid, String... nearby) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < nearby.length; i += 3) {
            results.add(ShadowScanResult.newInstance(nearby[i], nearby[i + 1], nearby[i + 2], -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
    }

    /** The next start of that service (other starts on the way are dropped). */
    public static Intent nextStart(Class<?> type) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the service with the intent and runs the main looper (scan broadcasts) until its worker stops it. */
    public static <T extends Service> T run(Class<T> type, Intent intent) throws InterruptedException {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 7);
        for (int i = 0; i < 600 && shadowOf(controller.get()).getStopSelfId() != 7; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(7, shadowOf(controller.get()).getStopSelfId());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Destroys the service as Android does once it has stopped, and waits for these worker threads to end. */
    public static void assertWorkersEndAtDestroy(Service service, Looper... workers) throws InterruptedException {
        service.onDestroy();
        for (Looper worker : workers) {
            worker.getThread().join(5000);
            assertFalse(worker.getThread().getName(), worker.getThread().isAlive());
        }
    }

    private List<String> stored(ThreatType type) {
        List<String> found = new ArrayList<>();
        for (ThreatEvent event : new ThreatEventDao(app).getEventsByType(type)) {
            found.add(event.getName() + " " + event.getExtraOne());
        }
        return found;
    }

    private void pass() throws InterruptedException {
        run(NetworkThreatCheckerService.class, new Intent(app, NetworkThreatCheckerService.class));
    }

    @Test
    public void onePassFindsAndClearsThreatsAndSkipsWhitelistedNetworks() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // intercepted TLS, a Pineapple BSSID, an open twin of a secured network, two BSSIDs for one SSID
        StandInServer.answer("/home/cert_check", 200, "00");
        wifi("Cafe", "00:13:37:aa:bb:01", "Cafe", "00:13:37:aa:bb:01", "[ESS]", "Cafe", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]");
        pass();
        assertEquals(Arrays.asList("Cafe 001337aabb01"), stored(ThreatType.NETWORK_MITM));
        assertEquals(Arrays.asList("\"Cafe\" 001337aabb01"), stored(ThreatType.PINEAPPLE_WIFI));
        assertEquals(Arrays.asList("Cafe 00:13:37:aa:bb:01"), stored(ThreatType.ROUGE_WIFI));
        assertNotNull(shadowOf(notifications).getNotification(1001));
        assertNotNull(shadowOf(notifications).getNotification(10072));
        boolean anomaly = false;
        for (StandInServer.Request request : StandInServer.requests()) {
            anomaly |= request.path.endsWith("add_violation_alert") && request.body.contains("Anomaly+detected");
        }
        assertTrue(anomaly);
        Intent incident = nextStart(IncidentReportService.class);
        assertEquals(WiFiData.MITM_THREAT_TYPE, ((WiFiData) incident.getParcelableExtra("wifi_data_key")).getNetworkThreatType());

        // another access point that strips SSL: the earlier threats are cleared
        StandInServer.reset();
        StandInServer.answer("/home/strip_check", 200, STRIPPED);
        wifi("Cafe", "02:00:00:00:00:02", "Cafe", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]");
        pass();
        assertEquals(Arrays.asList("Cafe 020000000002"), stored(ThreatType.NETWORK_SSL_STRIPPING));
        assertNotNull(shadowOf(notifications).getNotification(1002));
        assertEquals(0, stored(ThreatType.NETWORK_MITM).size() + stored(ThreatType.PINEAPPLE_WIFI).size()
                + stored(ThreatType.ROUGE_WIFI).size());
        assertNull(shadowOf(notifications).getNotification(1001));
        assertNull(shadowOf(notifications).getNotification(10072));

        // on a white-listed network nothing is checked, so nothing is cleared
        StandInServer.reset();
        ShieldPolicy policy = PolicyStore.getInstance(app).getPolicy();
        policy.setWhiteListedSsids(new String[] {"Cafe"});
        PolicyStore.getInstance(app).savePolicy(policy);
        StandInServer.clear();
        pass();
        assertEquals(1, stored(ThreatType.NETWORK_SSL_STRIPPING).size());
        assertEquals(0, StandInServer.requests().size());
    }

    @Test
    public void mitmAndSslStripEventsKeepTheirPosition() {
        Location paris = new Location("gps");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        WiFiData wifi = new WiFiData();
        wifi.setName("Cafe");
        ThreatEventDao events = new ThreatEventDao(app);
        new MitmChecker(app, events, wifi).recordMitmEvent(paris);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        new SslStrippingReporter(app, events, wifi).reportIncident(paris);
        for (ThreatType type : new ThreatType[] {ThreatType.NETWORK_MITM, ThreatType.NETWORK_SSL_STRIPPING}) {
            ThreatEvent event = events.getEventsByType(type).get(0);
            assertEquals(type + " 48.8566 2.3522", type + " " + event.getLatitude() + " " + event.getLongitude());
        }
    }

    @Test
    public void aSecondScanWaitsForItsOwnResults() throws Exception {
        wifi("Cafe", "02:00:00:00:00:02", "Cafe", "02:00:00:00:00:02", "[ESS]");
        WifiScanner scanner = new WifiScanner(app, "Cafe");
        for (int i = 0; i < 2; i++) {
            Thread scan = new Thread(() -> {
                try {
                    scanner.scan();
                } catch (InterruptedException e) {
                }
            });
            scan.start();
            scan.join(500);
            // the results broadcast waits on the main looper
            assertTrue("scan " + i, scan.isAlive());
            for (int j = 0; j < 100 && scan.isAlive(); j++) {
                shadowOf(Looper.getMainLooper()).idle();
                scan.join(50);
            }
            assertFalse(scan.isAlive());
        }
        scanner.stopListening();
    }

    @Test
    public void destroyEndsTheWorkerThread() throws Exception {
        wifi("Cafe", "02:00:00:00:00:02", "Cafe", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]");
        NetworkThreatCheckerService service = run(NetworkThreatCheckerService.class, new Intent(app, NetworkThreatCheckerService.class));
        assertWorkersEndAtDestroy(service, (Looper) ReflectionHelpers.getField(service, "mServiceLooper"));
    }
}
