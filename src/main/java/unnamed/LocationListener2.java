package unnamed;

import android.location.Location;

/**
 * Receives each location update from LocationTracker until stop().
 */
public interface LocationListener2 {
    void onLocation(Location location);
}
