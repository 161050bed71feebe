package com.zennorex.active.shield;

import static com.zennorex.active.shield.MainActivityTest.halfMemoryFree;
import static com.zennorex.active.shield.MainActivityTest.store;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;
import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.RiskLevel;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiLookTest {
    void save(View root, String name) throws Exception {
        for (int i = 0; i < 50; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        Bitmap b = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480, root.getHeight() > 0 ? root.getHeight() : 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/ui-png/" + name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    void shot(Class<? extends Activity> c, Intent i, String name) throws Exception {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        save(a.getWindow().getDecorView().getRootView(), name);
    }
    @Test
    public void look() throws Exception {
        new File("/tmp/ui-png").mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        halfMemoryFree(app);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "u");
        store(app, 1, ThreatType.CAPTIVE_PORTAL, "Cafe WiFi", "Cafe");
        store(app, 2, ThreatType.THIRD_PARTY_STORES, "Third Party Stores", "1) Amazon - com.amazon.venezia\n");
        shot(MainActivity.class, new Intent(app, MainActivity.class), "main");
        int[] ev = {ThreatType.CAPTIVE_PORTAL.ordinal(), ThreatType.THIRD_PARTY_STORES.ordinal()};
        shot(ThreatDetailsActivity.class, new Intent(app, ThreatDetailsActivity.class).putExtra("events", ev), "details");
        shot(SettingsActivity.class, new Intent(app, SettingsActivity.class), "settings");
        shot(SocialAuthActivity.class, new Intent(app, SocialAuthActivity.class), "auth");
        shot(ThreatDetailDescriptionActivity.class, new Intent(app, ThreatDetailDescriptionActivity.class).putExtra("title", "Repackaged/Trojanized App: Bank")
                .putExtra("date", "Jan 2, 2026").putExtra("vulnerability", app.getString(R.string.app_malicious_description)).putExtra("recommendation", "Uninstall the app.")
                .putExtra("action_description", "Uninstall").putExtra("risk", RiskLevel.MEDIUM), "description");
        FloatingThreatWindowService s = Robolectric.buildService(FloatingThreatWindowService.class).create().get();
        app.sendBroadcast(new Intent("x"));
        android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("vulnerability"));
        for (int i = 0; i < 50; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        s.overlayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        s.overlayView.layout(0, 0, s.overlayView.getMeasuredWidth(), s.overlayView.getMeasuredHeight());
        save(s.overlayView, "floating");
    }
}
