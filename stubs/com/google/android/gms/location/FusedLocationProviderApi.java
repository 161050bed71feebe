// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (the real one needs the Play
// services app): hands the fused updates on to android.location.LocationManager's gps and network providers, on the main
// looper, at the request's fastest interval.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager(client).getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, forward);
        for (String provider : PROVIDERS) {
            if (manager(client).getAllProviders().contains(provider)) {
                manager(client).requestLocationUpdates(provider, Math.min(request.interval, request.fastestInterval), 0,
                        forward, Looper.getMainLooper());
            }
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
    }
}
