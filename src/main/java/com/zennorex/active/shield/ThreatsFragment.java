/*
 * Lists threat events in a RecyclerView backed by ThreatCardAdapter, which are loaded by one
 * ThreatsLoader built for the event ids in the fragment arguments. A local "vulnerability"
 * broadcast marks the loader's content as changed so that the list reloads. Results are copied
 * into the list shared with the adapter, and counts, scan progress and risk scores are passed to
 * the host activity through ThreatsListener. Card actions from the adapter open the uninstall
 * screen, the Wi-Fi picker or system settings, or pass the chosen threat up to the activity.
 */
package com.zennorex.active.shield;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.ThreatEvent;

/**
 * Provides a UI for viewing a list of device vulnerability and threats
 *
 */
public class ThreatsFragment extends Fragment implements LoaderManager.LoaderCallbacks, ThreatsLoaderListener, ThreatListener {

    private ThreatsListener listener;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<ThreatEvent> threats;
    private int mode;
    private int[] eventIds;
    private RecyclerView threatsList;
    RecyclerView.LayoutManager layoutManager;
    ThreatCardAdapter adapter;
    BroadcastReceiver reloadReceiver;
    ThreatsLoader threatLoader;
    private Handler handler;


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        displayThreats(loader, (ArrayList<ThreatEvent>)data);
    }

    /**
     * Values go in the arguments bundle because Android recreates fragments through the empty
     * constructor and restores only the arguments.
     */
    public static ThreatsFragment newInstance(int mode, int[] eventIds) {

        ThreatsFragment fragment = new ThreatsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", mode);
        args.putIntArray("events", eventIds);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Recolours the list and its header with a colour value.
     */
    public void updateBackgroundColor(int color) {
        threatsList.setBackgroundColor(color);
        adapter.setHeaderColor(color);
    }

    /**
     * initLoader with the existing id returns the loader already made, and forceLoad makes it load
     * again. The filter value is then passed to setHeaderColor.
     */
    public void setFilter(int filterType) {

        this
                .getLoaderManager()
                .initLoader(1009, null, this)
                .forceLoad();

        adapter.setHeaderColor(filterType);
    }

    public ThreatsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Without arguments, mode stays 0 and eventIds stays null, and that null is passed on to
        // the loader.
        if (getArguments() != null) {
            mode = getArguments().getInt("param1");
            eventIds = getArguments().getIntArray("events");
        }

        // The loader must exist before onActivityCreated calls initLoader, because onCreateLoader
        // returns this instance.
        threatLoader = new ThreatsLoader(getActivity().getApplicationContext(), eventIds, this);

        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("ShowThreatsFragment", "reload data");
                threatLoader.onContentChanged();
            }
        };

        IntentFilter vulnerabilityFilter = new IntentFilter("vulnerability");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(reloadReceiver, vulnerabilityFilter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_threat_details, container, false);

        threatsList = (RecyclerView) view.findViewById(R.id.threats_list);
        layoutManager = new LinearLayoutManager(getActivity());
        threatsList.setLayoutManager(layoutManager);
        threatsList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A fresh list is made each time the view is created, and displayThreats fills it in
        // place.
        threats = new ArrayList<>();

        adapter = new ThreatCardAdapter(getActivity().getApplicationContext(), this, threats, mode);
        // The adapter starts with no apps until onAppsLoaded supplies them.
        adapter.setApps(null);
        threatsList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first call creates the loader through onCreateLoader. When the view is recreated,
        // the existing loader is reused and its last result is delivered again.
        this
                .getLoaderManager()
                .initLoader(1009, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (ThreatsListener) activity;
        } catch (ClassCastException e) {
            // The original exception is replaced by one whose message names the host activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Loader<ArrayList<ThreatEvent>> onCreateLoader(int id, Bundle arg1) {
        return threatLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * A null result leaves the list unchanged, and either branch reports the size of the current
     * list. A null result therefore reports the previous count again.
     */
    public void displayThreats(Loader<ArrayList<ThreatEvent>> loader,
                               ArrayList<ThreatEvent> threats) {

        Logger.debug("ShowThreatsFragment", "onLoadFinished");

        if (threats != null) {
            this.threats.clear();
            this.threats.addAll(threats);
            adapter.notifyDataChanged();
        }

        if (adapter.hasApps()) {
            listener.onThreatCountChanged(this.threats.size());
        } else {
            listener.onThreatCountChanged(this.threats.size());
        }
    }

    @Override
    public void onLoadStarted() {
        // These callbacks forward to the activity on the calling thread, unlike onAppsLoaded,
        // which posts through the handler.
        listener.onScanStart();
    }

    @Override
    public void onLoadFinished() {
        listener.onScanComplete();
    }

    @Override
    public void onRiskChanged(float score) {
        listener.onRiskScoreChanged(score);
    }

    @Override
    public void onAppsLoaded(final List<App> apps) {

        // Posting to the handler runs the adapter update on the thread that created the fragment,
        // whatever thread delivers the apps.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (apps != null) {
                    Logger.debug("ShowThreatsFragment", "pending apps " + apps.toString());
                }
                adapter.setApps(apps);
                adapter.notifyDataChanged();
                // Requests a new layout so rows can be measured again once the app data has
                // changed.
                layoutManager.requestLayout();
            }
        });
    }

    @Override
    public void onPackageSelected(String packageName) {

        // The uninstall screen takes the target as a "package:" URI, for example
        // "package:com.example.app".
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().getApplicationContext().startActivity(intent);
    }

    @Override
    public void onDisconnectWifi() {
        final Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().getApplicationContext().startActivity(intent);
    }

    @Override
    public void onThreatSelected(ThreatEvent event) {
        listener.onThreatSelected(event);
    }

    @Override
    public void onOpenSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onReviewStores() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration made in onCreate, so no broadcast reaches the receiver
        // after the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(reloadReceiver);
    }
}
