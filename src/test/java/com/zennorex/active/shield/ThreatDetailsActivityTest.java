package com.zennorex.active.shield;

import static com.zennorex.active.shield.MainActivityTest.halfMemoryFree;
import static com.zennorex.active.shield.MainActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AppAnalysisRequestColumns;
import unnamed.AppAnalysisRequestContentValues;
import unnamed.AppAnalysisRequestStatus;
import unnamed.ThreatEvent;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static ThreatDetailsActivity open(ThreatType... types) {
        int[] events = new int[types.length];
        for (int i = 0; i < types.length; i++) events[i] = types[i].ordinal();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreatDetailsActivity.class).putExtra("events", events);
        return Robolectric.buildActivity(ThreatDetailsActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the threat loader has delivered the given count. */
    static void waitFor(ThreatDetailsActivity activity, String issues) throws InterruptedException {
        TextView count = (TextView) activity.findViewById(R.id.number_of_issues_found);
        for (int i = 0; i < 150 && !issues.equals(count.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(issues, count.getText().toString());
    }

    static ThreatCardAdapter adapter(ThreatDetailsActivity activity) {
        return (ThreatCardAdapter) ((RecyclerView) activity.findViewById(R.id.threats_list)).getAdapter();
    }

    /** Lists the stored events of the asked types with the apps awaiting analysis, and follows new threats. */
    @Test
    public void listsStoredThreatsOfTheAskedTypes() throws Exception {
        halfMemoryFree(app);
        ThreatDetailsActivity empty = open(ThreatType.MALWARE);
        waitFor(empty, "No Issues Found Here");
        assertEquals("Safe", ((TextView) empty.findViewById(R.id.threat_status_text)).getText().toString());

        PackageInfo pending = new PackageInfo();
        pending.packageName = "com.pending.app";
        pending.applicationInfo = new ApplicationInfo();
        pending.applicationInfo.packageName = pending.packageName;
        shadowOf(app.getPackageManager()).installPackage(pending);
        app.getContentResolver().insert(AppAnalysisRequestColumns.CONTENT_URI, new AppAnalysisRequestContentValues()
                .setAppId("app-1").setPackageName("com.pending.app").setRequestedTimestamp(1L)
                .setRequestStatus(AppAnalysisRequestStatus.PENDING).getValues());
        store(app, 1, ThreatType.ROOT, "Rooted", null);
        store(app, 2, ThreatType.ROOT, "Rooted again", null);
        store(app, 3, ThreatType.MALICIOUS_IP, "Bad IP", "10.1.2.3");
        store(app, 4, ThreatType.CAPTIVE_PORTAL, "Not asked for", "Cafe");
        ThreatDetailsActivity activity = open(ThreatType.ROOT, ThreatType.MALICIOUS_IP, ThreatType.MALWARE);
        waitFor(activity, "3 Issues Found");
        assertEquals("In Danger", ((TextView) activity.findViewById(R.id.threat_status_text)).getText().toString());
        int danger = app.getResources().getColor(R.color.low_trust_card_color_dark);
        assertEquals(danger, ((ColorDrawable) activity.findViewById(R.id.threat_details_toolbar).getBackground()).getColor());
        assertEquals(danger, ((ColorDrawable) activity.findViewById(R.id.threats_list).getBackground()).getColor());

        ThreatCardAdapter adapter = adapter(activity);
        assertTrue(adapter.hasApps());
        assertEquals(4, adapter.getItemCount());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.threats_list);
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(i + 1));
            adapter.bindViewHolder(card, i + 1);
            titles[i] = ((TextView) card.itemView.findViewById(R.id.threat_card_title)).getText().toString();
            if (i == 1) {
                assertEquals(System.getProperty("os.version"),
                        ((TextView) card.itemView.findViewById(R.id.threat_card_details)).getText().toString());
            }
        }
        assertEquals("Bad IP", titles[0]);

        store(app, 5, ThreatType.MALWARE, "Spy", "com.spy");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("vulnerability"));
        waitFor(activity, "4 Issues Found");
    }

    /** An app threat opens its description with the app's icon, also when that icon is adaptive. */
    @Test
    public void appThreatWithAnAdaptiveIconOpensItsDescription() {
        PackageInfo spy = new PackageInfo();
        spy.packageName = "com.spy";
        spy.applicationInfo = new ApplicationInfo();
        spy.applicationInfo.packageName = spy.packageName;
        shadowOf(app.getPackageManager()).installPackage(spy);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.spy",
                new AdaptiveIconDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.WHITE)));
        ThreatEvent event = new ThreatEvent(5, ThreatType.MALWARE);
        event.setName("Spy");
        event.setExtraOne("com.spy");

        ThreatDetailsActivity activity = open(ThreatType.MALWARE);
        activity.onThreatSelected(event);
        Bitmap icon = shadowOf(activity).getNextStartedActivity().getParcelableExtra("icon");
        assertEquals(100, icon.getWidth());
        assertEquals(100, icon.getHeight());
    }
}
