/*
 * Shows the settings screen: a toolbar titled Settings with an up arrow, a SettingsFragment in the
 * content area, and the app version name in a text view.
 */
package com.zennorex.active.shield;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import unnamed.AppVersionTracker;

public class SettingsActivity extends ActionBarActivity  {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        versionText = (TextView) findViewById(R.id.version);

        Toolbar settingsToolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        settingsToolbar.setTitle("Settings");
        setSupportActionBar(settingsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager fm = getFragmentManager();
        // replace rather than add, so on recreation the restored fragment is swapped for a new one
        // instead of a second one being stacked.
        fm.beginTransaction()
                .replace(R.id.settings_content, new SettingsFragment())
                .commit();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        updateVersion();
    }

    /**
     * Public so it can be called again; each call reads the version name afresh from
     * AppVersionTracker.
     */
    public void updateVersion() {
        versionText.setText(AppVersionTracker.getVersionName(getApplicationContext()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
