/*
 * Tracks the device location through a Google Play services API client and hands each new
 * high-accuracy fix to one listener. The constructor builds the client and starts connecting at
 * once. start sets updatesRequested, and onConnected reads that flag to decide whether to
 * subscribe, so start works whether it is called before or after the connection completes.
 * lastLocation holds the newest fix, first from getLastLocation when the client connects and then
 * from each update.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationUpdateListener listener;
    /**
     * Package-visible cache of the newest fix; getLastLocation may return null when no fix is
     * known.
     */
    Location lastLocation;
    /**
     * Set true in onConnected and never set back to false, so stop also checks isConnected before
     * unsubscribing.
     */
    boolean connected = false;
    /**
     * Shared by start, stop and onConnected so that the wish for updates survives connection gaps.
     */
    boolean updatesRequested = false;

    /**
     * interval and fastestInterval go to LocationRequest, which takes milliseconds; with a null
     * listener, fixes are only cached in lastLocation.
     */
    public LocationTracker(Context context, int interval, int fastestInterval, LocationUpdateListener listener) {
        this.apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        locationRequest = new LocationRequest();
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.listener = listener;

        // Connecting right away lets lastLocation fill even if start is never called.
        this.apiClient.connect();

    }

    /**
     * The flag is set before connecting so that onConnected requests updates. If the client is
     * already connected, updates are requested at once.
     */
    public void start() {
        updatesRequested = true;
        if(this.apiClient.isConnected())
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        else if(!this.apiClient.isConnecting())
            this.apiClient.connect();
    }
    /**
     * Removing the updates and disconnecting ends the callbacks. A later start() reconnects and
     * delivers to the same listener again.
     */
    public void stop() {
        updatesRequested = false;
        if(connected) {
            if(apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
        // Refreshes the cached fix on every connect, including reconnects after
        // onConnectionSuspended.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if(updatesRequested)
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.warn("DeviceLocation", "connection suspended");
        // The reconnect leads back to onConnected, which subscribes again if updatesRequested is
        // still true.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No retry happens here; the client stays disconnected until start calls connect again.
        Logger.warn("DeviceLocation", "connection failed");

    }

    @Override
    public void onLocationChanged(Location location) {
        // Cached before the listener runs, so a listener that reads lastLocation sees this same
        // fix.
        lastLocation  = location;
        if(listener != null) {
            listener.onLocation(location);
        }
    }
}
