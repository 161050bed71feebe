/*
 * Displays one threat's details, all taken from intent extras: date, title, description,
 * recommendation, action text and a bitmap icon. The toolbar, and on Lollipop and later the status
 * bar, are tinted by the risk extra, with the primary colors as the fallback. The fix button acts
 * on the action extra. uninstall opens the system uninstall screen for the package_name extra, and
 * disconnect_wifi opens the system Wi-Fi picker.
 */
package com.zennorex.active.shield;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.RiskLevel;

public class ThreatDetailDescriptionActivity extends ActionBarActivity {

    Toolbar toolbar;
    AppCompatButton fixButton;
    /**
     * packageName and action are kept in fields because the fix button's click handler reads them
     * after onCreate returns.
     */
    String packageName;
    String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threat_detail_description);

        Intent i = getIntent();
        String date = i.getStringExtra("date");
        String title = i.getStringExtra("title");
        String vulnerability = i.getStringExtra("vulnerability");
        String recommendation = i.getStringExtra("recommendation");
        String actionDescription = i.getStringExtra("action_description");
        packageName = i.getStringExtra("package_name");
        action = i.getStringExtra("action");

        TextView dateText = (TextView) findViewById(R.id.vun_date);
        dateText.setText(date);

        TextView titleText = (TextView) findViewById(R.id.vun_title);
        titleText.setText(title);

        TextView vulnerabilityText = (TextView) findViewById(R.id.sups_detail_detail);
        vulnerabilityText.setText(vulnerability);

        TextView recommendationText = (TextView) findViewById(R.id.sus_recommendation);
        recommendationText.setText(recommendation);

        TextView actionDescriptionText = (TextView) findViewById(R.id.sus_alert_message);
        actionDescriptionText.setText(actionDescription);

        // The icon travels inside the intent itself as a Parcelable Bitmap.
        Bitmap icon = i.getParcelableExtra("icon");

        ImageView appIcon = (ImageView) findViewById(R.id.sup_icon);
        appIcon.setImageBitmap(icon);

        toolbar = (Toolbar) findViewById(R.id.threat_detail_description_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RiskLevel riskLevel = (RiskLevel) getIntent().getSerializableExtra("risk");

        // The primary colors stay in place when the risk level matches none of LOW, MEDIUM or
        // HIGH.
        int primaryColor = getResources().getColor(R.color.primary);
        int primaryDarkColor = getResources().getColor(R.color.primary_dark);

        switch(riskLevel){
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

        // setStatusBarColor only exists from Lollipop, so older devices tint just the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }

        toolbar.setBackgroundColor(primaryColor);

        fixButton = (AppCompatButton) findViewById(R.id.fix_action);
        fixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching ignores case. A null action or any other value leaves the button doing
                // nothing.
                if(action != null) {
                    if(action.equalsIgnoreCase("uninstall")) {
                        // Without a package name, the uninstall action does nothing.
                        if(packageName != null) {
                            // The uninstall action takes its target as a package: URI, for example
                            // package:com.example.app.
                            Uri packageURI = Uri.parse("package:"+packageName);
                            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,packageURI);
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from this activity.
                            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(uninstallIntent);
                        }
                    }else if(action.equalsIgnoreCase("disconnect_wifi")) {
                        // No disconnect is done here; the user is sent to the system Wi-Fi list to
                        // change network.
                        Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes, returning to whichever screen opened the details.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
