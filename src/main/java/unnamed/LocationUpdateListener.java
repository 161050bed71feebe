/*
 * Receives each new location fix that LocationTracker delivers.
 */
package unnamed;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocation(Location location);
}
