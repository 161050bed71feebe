package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zennorex.active.shield.network.CaptivePortalIntentService;
import com.zennorex.active.shield.network.IncidentReportService;
import com.zennorex.active.shield.network.NetworkThreatCheckerService;
import com.zennorex.active.shield.network.SendNearbySSID;
import com.zennorex.active.shield.setup.ServerPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    private static List<String> broadcast(Application app, NetworkInfo.DetailedState state) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Cafe");
        shadowOf(wifi).setBSSID("02:00:00:00:00:02");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state,
                        ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getShortClassName() + (intent.getAction() == null ? "" : " " + intent.getAction()));
        }
        return started;
    }

    @Test
    public void connectingStartsTheChecksAndDisconnectingClearsNetworkThreats() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(), broadcast(app, NetworkInfo.DetailedState.CONNECTED));
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");

        assertEquals(Arrays.asList(
                ".network.CaptivePortalIntentService com.zennorex.active.shield.network.action.CAPTIVE_PORTAL",
                ".network.NetworkThreatCheckerService",
                ".network.IncidentReportService",
                ".network.SendNearbySSID com.zennorex.active.shield.network.action.SEND_WIFI_INFO"),
                broadcast(app, NetworkInfo.DetailedState.CONNECTED));

        ThreatEventDao events = new ThreatEventDao(app);
        ThreatType[] cleared = {ThreatType.NETWORK_SSL_STRIPPING, ThreatType.NETWORK_MITM, ThreatType.PINEAPPLE_WIFI,
                ThreatType.WIFI_CONNECTION, ThreatType.ROUGE_WIFI, ThreatType.PORT_SCANNING};
        for (int i = 0; i < cleared.length; i++) {
            events.insertEvent(new ThreatEvent(i + 1, cleared[i]));
        }
        events.insertEvent(new ThreatEvent(99, ThreatType.MALICIOUS_IP));
        CaptivePortalIntentService.setEnabled(app, true);

        assertTrue(broadcast(app, NetworkInfo.DetailedState.DISCONNECTED).contains(
                ".network.CaptivePortalIntentService com.zennorex.active.shield.network.action.REMOVE_CAPTIVE_PORTAL"));
        assertFalse(CaptivePortalIntentService.isEnabled(app));
        List<ThreatEvent> left = events.getAllEvents(false);
        assertEquals(1, left.size());
        assertEquals(ThreatType.MALICIOUS_IP, left.get(0).getType());
    }
}
