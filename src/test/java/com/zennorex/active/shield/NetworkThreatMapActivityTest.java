package com.zennorex.active.shield;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zennorex.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.RiskLevel;
import unnamed.ThreatType;

import static com.zennorex.active.shield.MainActivityMapTest.hasMarker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkThreatMapActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void mapCentresOnTheFixLongTouchReloadsAroundTheCameraAndUpFinishes() throws Exception {
        MainActivityMapTest.seedIncidents(app);
        Intent intent = new Intent(app, NetworkThreatMapActivity.class).putExtra("risk", RiskLevel.HIGH);
        NetworkThreatMapActivity activity = Robolectric.buildActivity(NetworkThreatMapActivity.class, intent).setup().get();
        assertEquals(app.getResources().getColor(R.color.high_trust_card_color),
                ((ColorDrawable) activity.findViewById(R.id.map_network_threat_toolbar).getBackground()).getColor());
        ShadowLooper.idleMainLooper();
        ThreatMapFragment fragment = (ThreatMapFragment) activity.getFragmentManager().findFragmentById(R.id.map_fragment);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        List<Marker> markers = fragment.map.getMarkers();
        awaitMarkers(markers, 2);
        assertEquals(15f, fragment.map.getCameraPosition().zoom, 0);
        assertEquals(52.52, fragment.map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(hasMarker(markers, "Man in Middle Attack", "Access Point : CafeNet"));
        assertTrue(hasMarker(markers, "Insecure WiFi", "Access Point : Airport"));

        fragment.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(53.55, 10.0)));
        long down = SystemClock.uptimeMillis();
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        awaitMarkers(markers, 3);
        assertTrue(hasMarker(markers, "Secure Communication Intercepted", "Access Point : Harbour"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.maps_data_loading_indicator).getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threatDetailsMapItemOpensTheMapWithTheRisk() {
        Intent details = new Intent(app, ThreatDetailsActivity.class)
                .putExtra("events", new int[]{ThreatType.NETWORK_MITM.ordinal()});
        ThreatDetailsActivity activity = Robolectric.buildActivity(ThreatDetailsActivity.class, details).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(activity).getNextStartedActivity();
        NetworkThreatMapActivity mapActivity = Robolectric.buildActivity(NetworkThreatMapActivity.class, map).setup().get();
        // the details screen's risk (one man-in-the-middle event: HIGH) colours the map screen's bars
        assertEquals(app.getResources().getColor(R.color.high_trust_card_color),
                ((ColorDrawable) mapActivity.findViewById(R.id.map_network_threat_toolbar).getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.high_trust_card_color_dark), mapActivity.getWindow().getStatusBarColor());
    }

    private static void awaitMarkers(List<Marker> markers, int count) throws InterruptedException {
        for (int i = 0; i < 100 && markers.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(count, markers.size());
    }
}
