/*
 * Loader that queries a WiFi incident store for records near a stored coordinate and delivers at
 * most the first 50. The coordinate must be set through setLocation or setCoordinates before a
 * load starts, otherwise the query uses 0.0, 0.0. The store client is created on the first load
 * from the saved auth type and then reused. The wifiResults list is also a cache: onStartLoading
 * redelivers it when it is non-empty, and a query is forced when it is empty or the content has
 * changed.
 */
package com.zennorex.active.shield;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.location.Location;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.zennorex.active.shield.network.WiFiData;
import com.zennorex.active.shield.network.WiFiIncidentStore;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.Logger;

public class WiFiThreatLoader extends AsyncTaskLoader {
    private Context context;
    private ArrayList<WiFiData> wifiResults;
    private WiFiIncidentStore networkClient;
    private WiFiLoaderCallbacks callbacks;
    /**
     * Both default to 0.0 until one of the setters is called.
     */
    private double latitude;
    private double longitude;
    public WiFiThreatLoader(Context ctx, WiFiLoaderCallbacks callbacks) {
        super(ctx);
        context = ctx;
        wifiResults = new ArrayList<>();
        this.callbacks = callbacks;
    }

    public void setLocation(Location l) {
        latitude = l.getLatitude();
        longitude = l.getLongitude();
    }

    public void setCoordinates(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    @Override
    public ArrayList<WiFiData> loadInBackground() {
        // Runs on the loader's background thread.
        callbacks.onLoadStarted();
        if (networkClient == null) {
            // loadAuthType returns UNAUTHENTICATED when nothing has been saved. A stored string
            // that names no AuthType constant makes valueOf throw outside the try below.
            networkClient = new WiFiIncidentStore(context, AuthPreferences.loadAuthType(context));
        }
        try {
            PaginatedQueryList<WiFiData> result = networkClient.queryNearby(latitude, longitude);
            // A fresh list is made so that a list delivered earlier is not changed. If queryNearby
            // throws, this line is skipped and the previous list is returned again.
            wifiResults = new ArrayList<>();
            wifiResults.clear();
            if (result != null) {
                Logger.debug("NetworkThreatLoader", "wifi result count is " + String.valueOf(result.size()));
                int size = result.size();
                // The copy is capped. For example, 120 results give their first 50, and 30 results
                // give all 30.
                if (size > 50) {
                    size = 50;
                }
                for (int i = 0; i < size; i ++) {
                    WiFiData element = result.get(i);
                    wifiResults.add(element);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return wifiResults;
    }

    @Override
    public void deliverResult(Object o) {
        deliverWifiResults((ArrayList<WiFiData>)o);
    }

    public void deliverWifiResults(ArrayList<WiFiData> results) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (results != null) {
                clearResults(results);
            }
        }

        // After a background load results is usually the same object as wifiResults, so this
        // copies only when the cache is empty.
        if (results != null && wifiResults.isEmpty()) {
            wifiResults.addAll(results);
        }

        // Unlike ThreatsLoader, onLoadFinished is called here before super.deliverResult hands the
        // list to the LoaderManager callbacks.
        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            callbacks.onLoadFinished();
            super.deliverResult(results);

        }
    }

    @Override
    protected void onStartLoading() {
        if (!wifiResults.isEmpty()) {
            deliverWifiResults(wifiResults);
        }

        // A cached list is delivered first. A query is forced only if the content changed or
        // nothing is cached.
        if (takeContentChanged() || wifiResults.isEmpty()) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Object o) {
        cancelDelivery((ArrayList<WiFiData>)o);
    }
    public void cancelDelivery(ArrayList<WiFiData> results) {
        super.onCanceled(results);
        clearResults(results);
    }

    @Override
    protected void onReset() {
        // The superclass reset runs first. Any running query is then cancelled before the cache is
        // emptied.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'wifiResults'
        // if needed.
        if (wifiResults != null) {
            clearResults(wifiResults);
            // Emptying the cache makes the next onStartLoading force a fresh query.
            wifiResults.clear();
        }
    }

    private void clearResults(ArrayList<WiFiData> results) {
    }

}
