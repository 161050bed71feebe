package com.zennorex.active.shield.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendNearbySSIDTest {

    @Test
    public void scannedNetworksArePostedWithTheirBssids() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        Application app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        NetworkThreatCheckerServiceTest.wifi("Cafe", "02:00:00:00:00:02", "Cafe", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]",
                "Library", "02:00:00:00:00:04", "[ESS]");

        int receivers = shadowOf(app).getRegisteredReceivers().size();
        SendNearbySSID.startSending(app);
        NetworkThreatCheckerServiceTest.run(SendNearbySSID.class, NetworkThreatCheckerServiceTest.nextStart(SendNearbySSID.class));

        StandInServer.Request request = StandInServer.requests().get(StandInServer.requests().size() - 1);
        assertEquals("POST /api/v1/workspace/network", request.method + " " + request.path);
        JSONArray sent = new JSONArray(request.body);
        assertEquals(2, sent.length());
        assertEquals("Library 02:00:00:00:00:04", sent.getJSONObject(1).getString("ssid") + " "
                + sent.getJSONObject(1).getString("bssid"));
        // the scan's receiver is unregistered
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }
}
