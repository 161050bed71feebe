/*
 * Shows the threat events whose ids come in the "events" intent extra. It hosts a ThreatsFragment
 * built from those ids and acts as its ThreatsListener, so the fragment's callbacks drive the
 * loading spinner, the issue count and the trust colours. A new score is mapped to a risk level
 * that picks a status text and card colours, and these are applied to the status bar, toolbar and
 * fragment on the main thread. Selecting an event of a known type opens
 * ThreatDetailDescriptionActivity with text built from string resources. The last risk level is
 * passed to the description and network map screens.
 */
package com.zennorex.active.shield;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

import unnamed.AppIconLoader;
import unnamed.Logger;
import unnamed.RiskLevel;
import unnamed.ThreatEvent;
import unnamed.TrustScorer;

public class ThreatDetailsActivity extends ActionBarActivity implements ThreatsListener {
    private static final String TAG = ThreatDetailsActivity.class.getSimpleName();
    TextView statusText, issueCountText;
    /**
     * Passed unchanged to ThreatsFragment.newInstance on first creation.
     */
    int[] eventIds;
    Handler handler;
    /**
     * Stays UNKNOWN until the first onRiskScoreChanged, so any screen opened before that receives
     * UNKNOWN.
     */
    RiskLevel riskLevel = RiskLevel.UNKNOWN;
    /**
     * onRiskScoreChanged overwrites both fields with resolved colour values, and it gives both the
     * same dark colour for each level.
     */
    int cardColor = R.color.low_trust_card_color, cardColorDark = R.color.low_trust_card_color_dark;
    Toolbar toolbar;
    ProgressBar loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threat_details);
        // Created in onCreate on the main thread, so the Runnables posted to it from listener
        // callbacks run on the UI thread.
        handler = new Handler();
        eventIds = getIntent().getIntArrayExtra("events");
        toolbar = (Toolbar) findViewById(R.id.threat_details_toolbar);
        loadingIndicator = (ProgressBar) findViewById(R.id.threat_loading_indicator);

        statusText = (TextView) findViewById(R.id.threat_status_text);
        issueCountText = (TextView) findViewById(R.id.number_of_issues_found);
        // The fragment is added only on a fresh start. After recreation the framework restores it
        // under the same tag, which onRiskScoreChanged uses to look it up.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.threat_details_content, ThreatsFragment.newInstance(cardColorDark, eventIds),
                    "ShowThreatsFragment").commit();
        }
        // The toolbar must be set as the action bar before getSupportActionBar() is called on the
        // next line.
        setSupportActionBar(toolbar); // Use the toolbar as the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up closes this screen. The map item opens the network map with the current riskLevel as
        // a serializable enum extra.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_map) {
            startActivity(new Intent(getApplicationContext(), NetworkThreatMapActivity.class).putExtra("risk", riskLevel));
        }

        // Handled items still fall through to the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScanComplete() {
        // Spinner visibility is changed through the main-thread handler, because scan callbacks
        // may arrive on another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onScanStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onThreatCountChanged(int count) {
        // -1 is shown the same way as 0. For example 1 gives "1 Issue Found" and 5 gives "5 Issues
        // Found".
        if (count == 0 || count == -1) {
            issueCountText.setText("No Issues Found Here");
        } else if (count == 1) {
            issueCountText.setText(String.valueOf(count) + " Issue Found");
        } else {
            issueCountText.setText(String.valueOf(count) + " Issues Found");
        }
    }

    @Override
    public void onRiskScoreChanged(float score) {
        // Colours are resolved on the calling thread. UNKNOWN leaves the status empty and keeps
        // the previous colours, which are still reapplied below.
        riskLevel = TrustScorer.toTrustLevel(score);
        Logger.debug(TAG, "Risk changed " + String.valueOf(score));
        String statusMessage = "";
        switch (riskLevel) {
            case UNKNOWN:
                break;
            case LOW:
                statusMessage = "In Danger";
                cardColor = getResources().getColor(R.color.low_trust_card_color_dark);
                cardColorDark = getResources().getColor(R.color.low_trust_card_color_dark);
                break;
            case MEDIUM:
                statusMessage = "Suspicious";
                cardColor = getResources().getColor(R.color.medium_trust_card_color_dark);
                cardColorDark = getResources().getColor(R.color.medium_trust_card_color_dark);
                break;
            case HIGH:
                statusMessage = "Safe";
                cardColor = getResources().getColor(R.color.high_trust_card_color_dark);
                cardColorDark = getResources().getColor(R.color.high_trust_card_color_dark);
                break;
        }

        // The message is copied into a final so the anonymous Runnable can capture it.
        final String status = statusMessage;
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
                // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices
                // keep their status bar colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(cardColorDark);
                }
                toolbar.setBackgroundColor(cardColor);
                // Update main fragment bg
                ThreatsFragment fragment = (ThreatsFragment) getFragmentManager().findFragmentByTag("ShowThreatsFragment");
                if (fragment != null) {
                    fragment.updateBackgroundColor(cardColorDark);
                }
            }
        });
    }

    @Override
    public void onThreatSelected(ThreatEvent event) {
        // Each field stays null unless the event's type case below sets it, and the null values
        // are still put into the intent.
        String title = null, vulnerability = null, recommendation = null, action = null, action_description = null, packageName = null;
        boolean gotEventDescription = true;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(event.getTimestamp());
        // The timestamp is formatted with the device's default date-time style and locale.
        String date = DateFormat.getDateTimeInstance().format(cal.getTime());

        // PINEAPPLE_WIFI and every type not listed here clear gotEventDescription, so selecting
        // such an event opens nothing.
        switch (event.getType()) {
            case PINEAPPLE_WIFI:
            default:
                gotEventDescription = false;
                break;
            case APP_REPACKAGED:
                title = "Repackaged/Trojanized App: " + event.getName();
                vulnerability = String.format(getResources().getString(R.string.app_repackaged_description), event.getName());
                recommendation = String.format(getResources().getString(R.string.app_repackaged_recommendation), event.getName());
                action = "uninstall";
                action_description = "Uninstall";
                // Only the two app cases set packageName, taken from the event's extraOne. This is
                // what later decides whether an icon is loaded.
                packageName = event.getExtraOne();
                break;
            case MALWARE:
                title = "Suspicious App: " + event.getName();
                vulnerability = getResources().getString(R.string.app_malicious_description);
                recommendation = getResources().getString(R.string.app_malicious_recommendation);
                action = "uninstall";
                action_description = "Uninstall";
                packageName = event.getExtraOne();
                break;
            case NETWORK_MITM:
                title = "Insecure WiFi: " + event.getName();
                vulnerability = String.format(getResources().getString(R.string.mitm_description), event.getName());
                recommendation = getResources().getString(R.string.mitm_recommendation);
                action = "disconnect_wifi";
                action_description = "Disconnect from " + event.getName();
                break;
            case NETWORK_SSL_STRIPPING:
                title = "Insecure WiFi: " + event.getName();
                vulnerability = getResources().getString(R.string.ssl_strip_description);
                recommendation = getResources().getString(R.string.ssl_strip_recommendation);
                action = "disconnect_wifi";
                action_description = "Disconnect from " + event.getName();
                break;
            case ROOT:
                title = "Rooted Device";
                vulnerability = getResources().getString(R.string.root_description);
                recommendation = getResources().getString(R.string.root_recommendation);
                action = "uninstall";
                action_description = "Un-Root your Device";
                break;
        }
        if (gotEventDescription) {
            Intent intent = new Intent(getApplicationContext(), ThreatDetailDescriptionActivity.class);
            intent.putExtra("date", date);
            intent.putExtra("title", title);
            intent.putExtra("vulnerability", vulnerability); // What is the issue?
            intent.putExtra("recommendation", recommendation); // How to fix the issue?
            intent.putExtra("action", action);
            intent.putExtra("action_description", action_description);
            intent.putExtra("package_name", packageName);
            // The icon is loaded only when packageName is set, which means only for APP_REPACKAGED
            // and MALWARE events. It is requested at 100 by 100.
            if (packageName != null) {
                AppIconLoader appIconLoader = new AppIconLoader(getApplicationContext());
                intent.putExtra("icon", appIconLoader.getAppIcon(event.getExtraOne(), 100, 100));
            }
            intent.putExtra("risk", riskLevel);
            startActivity(intent);
        }
    }
}
