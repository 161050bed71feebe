package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.RiskLevel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatDetailDescriptionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ThreatDetailDescriptionActivity open(String action, String packageName, RiskLevel risk) {
        Intent intent = new Intent(app, ThreatDetailDescriptionActivity.class)
                .putExtra("date", "Jan 2, 2026").putExtra("title", "Threat").putExtra("vulnerability", "What")
                .putExtra("recommendation", "How").putExtra("action", action).putExtra("action_description", "Fix it")
                .putExtra("package_name", packageName).putExtra("risk", risk);
        return Robolectric.buildActivity(ThreatDetailDescriptionActivity.class, intent).setup().get();
    }

    private String text(ThreatDetailDescriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Shows the threat in its risk's colours; the fix button uninstalls the app or opens the Wi-Fi picker. */
    @Test
    public void showsTheThreatAndFixesIt() {
        ThreatDetailDescriptionActivity activity = open("uninstall", "com.bank", RiskLevel.MEDIUM);
        assertEquals("Jan 2, 2026 Threat What How Fix it", text(activity, R.id.vun_date) + " " + text(activity, R.id.vun_title)
                + " " + text(activity, R.id.sups_detail_detail) + " " + text(activity, R.id.sus_recommendation)
                + " " + text(activity, R.id.sus_alert_message));
        assertEquals(app.getResources().getColor(R.color.medium_trust_card_color),
                ((ColorDrawable) activity.findViewById(R.id.threat_detail_description_toolbar).getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.medium_trust_card_color_dark), activity.getWindow().getStatusBarColor());
        activity.findViewById(R.id.fix_action).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.bank", uninstall.getDataString());

        open("disconnect_wifi", null, RiskLevel.LOW).findViewById(R.id.fix_action).performClick();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(app).getNextStartedActivity().getAction());
    }
}
