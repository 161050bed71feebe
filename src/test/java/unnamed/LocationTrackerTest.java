package unnamed;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @Test
    public void startDeliversFixesStopEndsThemAndALaterStartDeliversAgain() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        final List<Location> received = new ArrayList<>();
        LocationTracker tracker = new LocationTracker(context, 2000, 2000, new LocationUpdateListener() {
            @Override
            public void onLocation(Location location) {
                received.add(location);
            }
        });

        // connected before start(), as when MainActivity gets the permission after onCreate
        ShadowLooper.idleMainLooper();
        tracker.start();
        locationManager.simulateLocation(fix(52.5, 13.4));
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals(52.5, received.get(0).getLatitude(), 1e-9);

        tracker.stop();
        locationManager.simulateLocation(fix(48.1, 11.6));
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());

        tracker.start();
        ShadowLooper.idleMainLooper();
        locationManager.simulateLocation(fix(40.4, -3.7));
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());
        assertEquals(40.4, received.get(1).getLatitude(), 1e-9);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
