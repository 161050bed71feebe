package com.zennorex.active.shield;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.zennorex.active.shield.network.WiFiData;
import com.zennorex.active.shield.network.WiFiIncidentStore;
import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;
import com.zennorex.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMapTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        seedIncidents(app);
    }

    /** Two incidents near 52.52, 13.405 and one 150 km away, saved through the app's own store. */
    static void seedIncidents(Application app) throws Exception {
        WiFiIncidentStore store = new WiFiIncidentStore(app, AuthType.UNAUTHENTICATED);
        store.saveIncident(incident("aa11", "CafeNet", "mitm", null, 52.5205, 13.4055));
        store.saveIncident(incident("bb22", "Airport", "ssl_strip", "boingo", 52.5195, 13.4045));
        store.saveIncident(incident("cc33", "Harbour", "ssl_strip", null, 53.55, 10.0));
    }

    @Test
    public void firstFixShowsNearbyIncidentsAsMarkersAndAMapTapOpensTheThreatMap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        List<Marker> markers = activity.googleMap.getMarkers();
        for (int i = 0; i < 100 && markers.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(2, markers.size());
        assertTrue(hasMarker(markers, "Man in Middle Attack", "Access Point : CafeNet"));
        assertTrue(hasMarker(markers, "Insecure WiFi", "Access Point : Airport"));
        assertEquals(52.52, activity.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.GONE, activity.proximityThreatCard.statusProgress.getVisibility());

        activity.findViewById(R.id.threat_near_by_map).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(NetworkThreatMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(activity.riskLevel, opened.getSerializableExtra("risk"));
    }

    static boolean hasMarker(List<Marker> markers, String title, String snippet) {
        for (Marker marker : markers) {
            if (title.equals(marker.getTitle()) && snippet.equals(marker.getSnippet())) {
                return true;
            }
        }
        return false;
    }

    private static WiFiData incident(String mac, String name, String type, String source, double lat, double lon) {
        WiFiData data = new WiFiData();
        data.setMacAddress(mac);
        data.setName(name);
        data.setNetworkThreatType(type);
        data.setSource(source);
        data.setLatitude(lat);
        data.setLongitude(lon);
        data.setTimestamp(System.currentTimeMillis());
        return data;
    }
}
