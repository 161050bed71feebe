package com.zennorex.active.shield;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennorex.active.shield.view.SummaryAppsView;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.RelativeTimeFormatter;
import unnamed.ThreatEvent;

/**
 * Lists threat events as cards, under a header of the apps still waiting for analysis when there
 * are any. Each card's button passes its action to the ThreatListener; tapping a card selects it.
 */
public class ThreatCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_THREAT = 1;

    private final ThreatListener listener;
    private final ArrayList<ThreatEvent> threats;
    private List<App> apps;
    private int headerColor;

    /**
     * colorRes is a colour resource id; setHeaderColor takes colour values.
     */
    public ThreatCardAdapter(Context context, ThreatListener listener, ArrayList<ThreatEvent> threats, int colorRes) {
        this.listener = listener;
        this.threats = threats;
        this.headerColor = context.getResources().getColor(colorRes);
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public boolean hasApps() {
        return apps != null && !apps.isEmpty();
    }

    public void setHeaderColor(int color) {
        headerColor = color;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return threats.size() + (hasApps() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasApps() && position == 0 ? TYPE_HEADER : TYPE_THREAT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.threat_list_header : R.layout.threat_card;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_HEADER) {
            view.setBackgroundColor(headerColor);
            ((SummaryAppsView) view.findViewById(R.id.threat_header_apps)).setApps(apps);
            return;
        }
        final ThreatEvent event = threats.get(hasApps() ? position - 1 : position);
        ((TextView) view.findViewById(R.id.threat_card_title)).setText(event.getName());
        ((TextView) view.findViewById(R.id.threat_card_time)).setText(RelativeTimeFormatter.timeAgo(new Date(event.getTimestamp())));
        String details = event.getDetails() != null ? event.getDetails() : event.getExtraOne();
        ((TextView) view.findViewById(R.id.threat_card_details)).setText(details);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThreatSelected(event);
            }
        });

        Button action = (Button) view.findViewById(R.id.threat_card_action);
        int label;
        switch (event.getType()) {
            case APP_REPACKAGED:
            case MALWARE:
                label = R.string.action_uninstall;
                break;
            case NETWORK_MITM:
            case NETWORK_SSL_STRIPPING:
            case PINEAPPLE_WIFI:
            case CAPTIVE_PORTAL:
            case WIFI_CONNECTION:
            case ROUGE_WIFI:
                label = R.string.action_disconnect_wifi;
                break;
            case USB_DEBUGGING_ENABLED:
            case UNKNOWN_SOURCE_INSTALLATION:
            case DEVICE_ENCRYPTED:
            case SCREEN_PASS_CODE_NOT_PRESENT:
            case DEV_MODE_ENABLED:
            case OUT_OF_DATE_OS:
            case FAKE_SSL_CERTIFICATES:
            case DEVICE_ADMIN_LIST:
                label = R.string.action_open_settings;
                break;
            case THIRD_PARTY_STORES:
                label = R.string.action_review_stores;
                break;
            default:
                action.setVisibility(View.GONE);
                return;
        }
        final int chosen = label;
        action.setVisibility(View.VISIBLE);
        action.setText(label);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen == R.string.action_uninstall) {
                    listener.onPackageSelected(event.getExtraOne());
                } else if (chosen == R.string.action_disconnect_wifi) {
                    listener.onDisconnectWifi();
                } else if (chosen == R.string.action_open_settings) {
                    listener.onOpenSettings();
                } else {
                    listener.onReviewStores();
                }
            }
        });
    }
}
