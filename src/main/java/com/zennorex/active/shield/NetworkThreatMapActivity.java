/*
 * Hosts the threat map screen and implements TouchStateListener so that setLoading can toggle the
 * progress indicator. onCreate picks toolbar and status bar colors from the serializable risk
 * extra and falls back to the primary colors for any level other than LOW, MEDIUM or HIGH. It then
 * adds a ThreatMapFragment only on first creation. The home button closes the activity.
 */
package com.zennorex.active.shield;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import unnamed.Logger;
import unnamed.RiskLevel;

/**
 * Shows the threat map. The toolbar and status bar are tinted by the RiskLevel passed in the
 * "risk" extra. The map's loading state shows or hides the loading indicator.
 */
public class NetworkThreatMapActivity extends ActionBarActivity implements TouchStateListener {

    private static final String TAG = NetworkThreatMapActivity.class.getSimpleName();
    private ProgressBar loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_threat_map);

        loadingIndicator = (ProgressBar) findViewById(R.id.maps_data_loading_indicator);

        Toolbar threatMapToolbar = (Toolbar) findViewById(R.id.map_network_threat_toolbar);
        Intent i = getIntent();
        RiskLevel riskLevel = (RiskLevel) i.getSerializableExtra("risk");

        // The theme's primary colors are the fallback, kept when the switch reaches its default
        // branch.
        int primaryColor = getResources().getColor(R.color.primary);
        int primaryDarkColor = getResources().getColor(R.color.primary_dark);

        switch (riskLevel) {
            case LOW:
                primaryColor = getResources().getColor(R.color.low_trust_card_color);
                primaryDarkColor = getResources().getColor(R.color.low_trust_card_color_dark);
                break;

            case MEDIUM:
                primaryColor = getResources().getColor(R.color.medium_trust_card_color);
                primaryDarkColor = getResources().getColor(R.color.medium_trust_card_color_dark);
                break;

            case HIGH:
                primaryColor = getResources().getColor(R.color.high_trust_card_color);
                primaryDarkColor = getResources().getColor(R.color.high_trust_card_color_dark);
                break;

            default:
                break;
        }

        // setStatusBarColor only exists from Lollipop, so earlier devices keep the theme's status
        // bar and only the toolbar is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }

        //change color of toolbar depending on threat level
        threatMapToolbar.setBackgroundColor(primaryColor);
        setSupportActionBar(threatMapToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A restored activity gets its fragment back from the FragmentManager, so adding again on
        // recreation would stack a second map on top of the first.
        if (savedInstanceState == null) {
            ThreatMapFragment threatMapFragment = new ThreatMapFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.map_fragment, threatMapFragment);
            ft.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the toolbar with only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow simply finishes, returning to whatever screen started this one rather than
        // to a fixed parent.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setLoading(boolean loading) {
        Logger.log(TAG, "loading status: " + String.valueOf(loading));
        if (loading) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout, so nothing
            // around it shifts when loading toggles.
            loadingIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
