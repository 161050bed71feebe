/*
 * Loader that gathers stored threat events of a chosen set of types on a background thread, sorts
 * them, and hands them to the LoaderManager. It also reports to a ThreatsLoaderListener. Each load
 * rescores all stored events and reports the score only when it differs from the last load. It
 * then looks up installed apps with pending analysis requests and reports them, or null when there
 * are none. The threats field is also a cache: onStartLoading redelivers it when it is non-empty,
 * and a load is forced only when it is empty or the content has changed.
 */
package com.zennorex.active.shield;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.active.shield.view.SummaryAppsView;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.AppAnalysisRequestDao;
import unnamed.AppIconLoader;
import unnamed.PackageUtils;
import unnamed.DeviceIdentity;
import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;
import unnamed.TrustScorer;

public class ThreatsLoader extends AsyncTaskLoader {

    private ThreatEventDao threatStore;
    private ArrayList<ThreatEvent> threats;
    ThreatType[] threatTypes;
    private ThreatsLoaderListener listener;
    private Context context;
    /**
     * Holds -1 before any load, so the first computed score is reported unless it is exactly -1.
     */
    private float risk = -1;
    public ThreatsLoader(Context ctx, int[] types, ThreatsLoaderListener listener) {
        super(ctx);
        context = ctx;
        this.listener = listener;
        threatStore = new ThreatEventDao(ctx);
        threats = new ArrayList<>();
        // Each int is an ordinal into ThreatType.values(); for example {0, 2} selects the first
        // and third constants. An out-of-range int throws ArrayIndexOutOfBoundsException.
        threatTypes = new ThreatType[types.length];
        for (int i = 0; i < types.length; i++) {
            threatTypes[i] = ThreatType.values()[types[i]];
        }

    }

    private void updateRisk() {
        TrustScorer scorer = new TrustScorer(context);
        // The score is based on all stored events, not only the selected types.
        ArrayList<ThreatEvent> events = threatStore.getAllEvents(false);
        risk = scorer.computeScore(events);
    }

    @Override
    public ArrayList<ThreatEvent> loadInBackground() {
        // Runs on the loader's background thread, before any data is read.
        listener.onLoadStarted();
        // A new list, as the one delivered before may still be read on the UI thread.
        threats = new ArrayList<>();

        for (int i = 0; i < threatTypes.length; i++) {
            // Events are appended in the order of threatTypes, and this order is only replaced by
            // the sort at the end.
            ArrayList<ThreatEvent> events_by_type = threatStore.getEventsByType(threatTypes[i]);
            for (int j = 0; j < events_by_type.size(); j++) {
                // Attach the kernel version to the first root event only
                if (events_by_type.get(j).getType() == ThreatType.ROOT) {
                    // On Android the "os.version" system property holds the Linux kernel release
                    // string.
                    String kernelVersion = System.getProperty("os.version");
                    events_by_type.get(j).setDetails(kernelVersion);
                    Logger.info("EventsLoader", kernelVersion);
                    break;
                }
            }
            if (!events_by_type.isEmpty()) {
                threats.addAll(events_by_type);
            }
        }
        float previousRisk = risk;
        updateRisk();
        // Exact float comparison: an identical score gives no onRiskChanged call.
        if (risk != previousRisk && listener != null) {
            listener.onRiskChanged(risk);
        }
        String apiUrl = ServerPreferences.getApiUrl(context);
        String identifier = DeviceIdentity.getIdentifier(context);
        AppAnalysisRequestDao appAnalysisRequestDao = new AppAnalysisRequestDao(context, apiUrl, identifier, null);
        HashMap<String, String> pendingRequests = appAnalysisRequestDao.getPendingRequests();
        ArrayList<App> apps = new ArrayList<>();
        // getPendingRequests is iterated by its keys, which are used as package names. Packages
        // for which PackageUtils.getApp returns null are skipped.
        if (pendingRequests != null) {
            for (String packageName: pendingRequests.keySet()) {
                App app = PackageUtils.getApp(context.getPackageManager(), packageName);
                if (app != null) {
                    AppIconLoader appIconLoader = new AppIconLoader(getContext());
                    app.icon = appIconLoader.getAppIcon(app.getPackageName(), SummaryAppsView.iconWidth, SummaryAppsView.iconHeight);
                    apps.add(app);
                }
            }
        }
        if (listener != null) {
            // An empty list is reported as null, so listeners see null and never an empty list.
            if (apps.size() == 0)
                listener.onAppsLoaded(null);
            else
                listener.onAppsLoaded(apps);
        }
        // Sorting uses ThreatEvent's natural ordering and runs only after the listener calls
        // above.
        Collections.sort(threats);
        return threats;
    }
    @Override
    public void deliverResult(Object o) {
        // The framework passes the result as Object, so it is cast back to the event list.
        deliverThreats((ArrayList<ThreatEvent>)o);
    }

    public void deliverThreats(ArrayList<ThreatEvent> tEvents) {
        // A reset loader does not return early here, and the steps below still run.
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (tEvents != null) {
                clearThreats(tEvents);
            }
        }

        // After a background load tEvents is usually the same list object as threats, so this
        // copies only when the cache is empty.
        if (tEvents != null && threats.isEmpty()) {
            threats.addAll(tEvents);
        }
        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(tEvents);
            // onLoadFinished is called only while started, after super.deliverResult has passed
            // the result to the LoaderManager callbacks.
            listener.onLoadFinished();
        }
    }
    @Override
    protected void onStartLoading() {
        // A cached result is shown at once, and the load is then forced only if the content
        // changed or there was nothing cached.
        if (!threats.isEmpty()) {
            deliverThreats(threats);
        }

        if (takeContentChanged() || threats.isEmpty()) {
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
        cancelDelivery((ArrayList<ThreatEvent>)o);
    }
    public void cancelDelivery(ArrayList<ThreatEvent> tEvents) {
        super.onCanceled(tEvents);
        clearThreats(tEvents);
    }

    @Override
    protected void onReset() {
        // The superclass reset runs first. Any running load is then cancelled before the cache is
        // emptied.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'threats'
        // if needed.
        if (threats != null) {
            clearThreats(threats);
            // With the cache emptied, the next onStartLoading finds it empty and forces a fresh
            // load.
            threats.clear();
        }
    }

    private void clearThreats(ArrayList<ThreatEvent> tEvents) {
    }

}
