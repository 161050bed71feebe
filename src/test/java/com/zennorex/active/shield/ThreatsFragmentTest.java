package com.zennorex.active.shield;

import static com.zennorex.active.shield.MainActivityTest.halfMemoryFree;
import static com.zennorex.active.shield.MainActivityTest.store;
import static com.zennorex.active.shield.ThreatDetailsActivityTest.adapter;
import static com.zennorex.active.shield.ThreatDetailsActivityTest.open;
import static com.zennorex.active.shield.ThreatDetailsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.RiskLevel;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent clicked(View view) {
        view.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A reload leaves the list delivered to the screen as it was. */
    @Test
    public void aReloadLeavesTheDeliveredList() throws Exception {
        halfMemoryFree(app);
        store(app, 1, ThreatType.ROOT, "Rooted", null);
        ThreatDetailsActivity activity = open(ThreatType.ROOT);
        waitFor(activity, "1 Issue Found");
        ThreatsLoader loader = ((ThreatsFragment) activity.getFragmentManager().findFragmentByTag("ShowThreatsFragment")).threatLoader;
        List<?> shown = ReflectionHelpers.getField(loader, "threats");

        loader.loadInBackground();
        assertEquals(1, shown.size());
    }

    /** Each card's button reaches its screen; tapping a card opens the description where there is one. */
    @Test
    public void cardActionsOpenTheirScreens() throws Exception {
        halfMemoryFree(app);
        store(app, 1, ThreatType.APP_REPACKAGED, "Bank", "com.bank");
        store(app, 2, ThreatType.NETWORK_MITM, "Cafe", "Cafe");
        store(app, 3, ThreatType.USB_DEBUGGING_ENABLED, "USB", null);
        store(app, 4, ThreatType.THIRD_PARTY_STORES, "Stores", "1) Amazon - com.amazon.venezia\n");
        store(app, 5, ThreatType.PORT_SCANNING, "Scan", null);
        ThreatDetailsActivity activity = open(ThreatType.APP_REPACKAGED, ThreatType.NETWORK_MITM,
                ThreatType.USB_DEBUGGING_ENABLED, ThreatType.THIRD_PARTY_STORES, ThreatType.PORT_SCANNING);
        waitFor(activity, "5 Issues Found");
        ThreatCardAdapter adapter = adapter(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.threats_list);
        Map<String, View> cards = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(card, i);
            cards.put(((TextView) card.itemView.findViewById(R.id.threat_card_title)).getText().toString(), card.itemView);
        }

        Intent uninstall = clicked(cards.get("Bank").findViewById(R.id.threat_card_action));
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.bank", uninstall.getDataString());
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, clicked(cards.get("Cafe").findViewById(R.id.threat_card_action)).getAction());
        assertEquals(Settings.ACTION_SETTINGS, clicked(cards.get("USB").findViewById(R.id.threat_card_action)).getAction());
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS,
                clicked(cards.get("Stores").findViewById(R.id.threat_card_action)).getAction());
        assertEquals(View.GONE, cards.get("Scan").findViewById(R.id.threat_card_action).getVisibility());

        Intent description = clicked(cards.get("Bank"));
        assertEquals(ThreatDetailDescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals("Repackaged/Trojanized App: Bank", description.getStringExtra("title"));
        assertEquals("uninstall", description.getStringExtra("action"));
        assertEquals("com.bank", description.getStringExtra("package_name"));
        assertEquals(RiskLevel.LOW, description.getSerializableExtra("risk"));
        assertNull(clicked(cards.get("Scan")));
    }
}
