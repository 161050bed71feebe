/*
 * Shows Wi-Fi threats as markers on a map centred on the device. Map readiness and the first
 * location fix can arrive in either order. Each callback sets its own flag, and whichever arrives
 * second calls loadThreatMap, which sets the loader coordinates, starts the loader and zooms the
 * camera. Loaded lists come back through onLoadFinished and become markers, and refresh reloads
 * around the current camera centre. The start and end of loading are posted to the host activity's
 * TouchStateListener through a Handler.
 */
package com.zennorex.active.shield;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennorex.active.shield.network.WiFiData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import unnamed.LocationUpdateListener;
import unnamed.LocationTracker;
import unnamed.Logger;

/**
 * Provides a fragment for viewing threats on a map
 *
 */

public class ThreatMapFragment extends MapFragment implements LoaderManager.LoaderCallbacks, WiFiLoaderCallbacks, Refreshable, OnMapReadyCallback, LocationUpdateListener {

    private static final String tag = ThreatMapFragment.class.getSimpleName();
    GoogleMap map;
    private Location lastLocation;
    private LocationTracker locationClient;
    private WiFiThreatLoader threatLoader;
    View mapView;
    TouchableWrapper touchWrapper;

    /**
     * Created in onCreate, so any Runnable posted to it runs on the thread that created the
     * fragment, whichever thread calls the load callbacks.
     */
    Handler handler;
    TouchStateListener listener;
    boolean mapReady;
    boolean locationReady;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showThreatMarkers(loader, (ArrayList<WiFiData>) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        locationClient = new LocationTracker(getActivity().getApplicationContext(), 5000, 5000, this);
        locationClient.start();

        threatLoader = new WiFiThreatLoader(getActivity().getApplicationContext(), this);

        // The map arrives later through onMapReady, so map stays null until then.
        getMapAsync(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mapView = super.onCreateView(inflater, container, savedInstanceState);
        touchWrapper = new TouchableWrapper(getActivity().getApplicationContext(), this);
        touchWrapper.addView(mapView);

        return touchWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TouchStateListener, or this cast throws
        // ClassCastException when the fragment is attached.
        this.listener = (TouchStateListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onLocation(Location loc) {

        lastLocation = loc;
        locationReady = true;
        // Updates stop after the first fix, so the threat map is loaded for that one position;
        // later movement does not re-centre it.
        locationClient.stop();

        // If the map is not ready yet, onMapReady will see locationReady and do the load.
        if (mapReady) {
            loadThreatMap();
        }
    }

    @Override
    public void onLoadStarted() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.setLoading(true);
            }
        });
    }

    @Override
    public void onLoadFinished() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.setLoading(false);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        Logger.debug(tag, "map is ready");

        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        // Showing the device location requires location permission to be granted.
        map.setMyLocationEnabled(true);

        mapReady = true;
        if (locationReady) {
            loadThreatMap();
        }
    }

    private void loadThreatMap() {

        Logger.debug(tag, "loading network threat map ...");

        threatLoader.setCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
        // Repeated calls with the same id reuse the existing loader. onCreateLoader always hands
        // back the single threatLoader, which already holds the coordinates set just above.
        this.getLoaderManager().initLoader(70089, null, this);

        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        // Zoom level 15 centres the camera on the last fix at street-level detail.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationClient.stop();
    }

    @Override
    public Loader<ArrayList<WiFiData>> onCreateLoader(int i, Bundle bundle) {
        return threatLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Does nothing for a null or empty list, or before the map is ready, so those results add no
     * markers.
     */
    public void showThreatMarkers(Loader<ArrayList<WiFiData>> loader, ArrayList<WiFiData> threatList) {

        if (threatList != null && threatList.size() > 0 && map != null) {

            String threatTitle;

            for (int i = 0; i < threatList.size(); i++) {

                threatTitle = null;

                // A "boingo" source takes precedence over the threat type. A type other than
                // ssl_strip or mitm leaves threatTitle null.
                if (threatList.get(i).getSource() != null && threatList.get(i).getSource().equals("boingo")) {
                    threatTitle = "Insecure WiFi";
                } else if (threatList.get(i).getNetworkThreatType().equalsIgnoreCase("ssl_strip")) {
                    threatTitle = "Secure Communication Intercepted";
                } else if (threatList.get(i).getNetworkThreatType().equalsIgnoreCase("mitm")) {
                    threatTitle = "Man in Middle Attack";
                }

                String wifiName = threatList.get(i).getName();

                // A non-empty name gets a label, so "Cafe" becomes "Access Point : Cafe"; a null
                // or empty name is passed to the snippet as it is.
                if (wifiName != null && wifiName.length() > 0) {
                    wifiName = "Access Point : " + wifiName;
                }

                // A threat type with no title above gives a marker whose title is null.
                map.addMarker(new MarkerOptions().position(new LatLng(threatList.get(i).getLatitude(), threatList.get(i).getLongitude()))
                        .title(threatTitle)).setSnippet(wifiName);
            }
        }
    }
    /**
     * Uses the camera position, so it needs onMapReady to have run first. onContentChanged makes a
     * started loader load again for the new centre.
     */
    @Override
    public void refresh() {
        Logger.debug(tag, "loading new data");
        LatLng center = map.getCameraPosition().target;
        threatLoader.setCoordinates(center.latitude, center.longitude);
        threatLoader.onContentChanged();
    }
}
