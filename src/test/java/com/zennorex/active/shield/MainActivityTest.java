package com.zennorex.active.shield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.widget.Button;
import android.widget.TextView;

import com.zennorex.active.shield.report.ReportDeviceIntegrityService;
import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Half the memory free, as TrustScorer adds the free fraction to the score. */
    static void halfMemoryFree(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        memory.totalMem = 2L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    static void store(Context context, int id, ThreatType type, String name, String extraOne) {
        ThreatEvent event = new ThreatEvent(id, type);
        event.setName(name);
        event.setExtraOne(extraOne);
        event.setTimestamp(System.currentTimeMillis());
        ThreatEventDao dao = new ThreatEventDao(context);
        dao.insertEvent(event);
        dao.close();
    }

    /** Runs the main looper until the risk handler thread has posted its result. */
    static void waitFor(Button learnMore, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(learnMore.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, learnMore.getText().toString());
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The dashboard, with the device administrator active, opened with a threat message. */
    private ActivityController<MainActivity> openWithMessage(Bundle message) {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("message", message)).setup();
    }

    /** Dashboard: score and cards from the stored events, threat dialog, navigation, device checks. */
    @Test
    public void dashboardShowsStoredThreatsAndOpensItsScreens() throws Exception {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        halfMemoryFree(app);
        store(app, 1, ThreatType.CAPTIVE_PORTAL, "Cafe", "Cafe");
        Bundle message = new Bundle();
        message.putInt("message_type", ThreatCategory.REPACKAGED.ordinal());
        message.putString("app_name", "Bank");
        message.putString("message_body", "Bank was modified");
        message.putString("app_package", "com.bank");
        message.putBoolean("message_uninstall", true);
        message.putBoolean("message_destroy_as", true);
        Intent start = new Intent(app, MainActivity.class).putExtra("message", message);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity activity = controller.get();

        waitFor(activity.learnMoreButton, "Learn More (1)");
        assertEquals(app.getString(R.string.medium_trust_text), ((TextView) activity.findViewById(R.id.risk_text)).getText());
        assertEquals(app.getResources().getColor(R.color.medium_trust_card_color_dark),
                ((CardView) activity.findViewById(R.id.risk_container)).getCardBackgroundColor().getDefaultColor());
        assertTrue(activity.hasNetworkThreat && !activity.hasAppThreat && !activity.hasDeviceThreat);
        assertEquals(new PorterDuffColorFilter(app.getResources().getColor(R.color.medium_trust_card_color_dark), PorterDuff.Mode.SRC_IN),
                activity.networkSecurityCard.sideImage.getDrawable().getColorFilter());
        assertEquals(new PorterDuffColorFilter(app.getResources().getColor(R.color.accent_old), PorterDuff.Mode.SRC_IN),
                activity.applicationSecurityCard.sideImage.getDrawable().getColorFilter());

        // the nine device checks
        int checks = 0;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ReportDeviceIntegrityService.class.getName())) checks++;
        }
        assertEquals(9, checks);

        // the threat dialog; OK opens the uninstall screen and closes the dashboard
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("simple_dialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals("Bank is Repackaged", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = nextActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.bank", uninstall.getDataString());
        assertTrue(activity.isFinishing());

        // cards, learn more and menu
        activity.applicationSecurityCard.performClick();
        Intent details = nextActivity();
        assertEquals(ThreatDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertArrayEquals(new int[]{ThreatType.APP_REPACKAGED.ordinal(), ThreatType.MALWARE.ordinal()},
                details.getIntArrayExtra("events"));
        activity.learnMoreButton.performClick();
        assertEquals(21, nextActivity().getIntArrayExtra("events").length);
        activity.proximityThreatCard.performClick();
        assertEquals(NetworkThreatMapActivity.class.getName(), nextActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());

        // a new threat and the "vulnerability" broadcast refresh the score
        store(app, 2, ThreatType.APP_REPACKAGED, "Bank", "com.bank");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("vulnerability"));
        waitFor(activity.learnMoreButton, "Learn More (2)");
        assertEquals(app.getString(R.string.low_trust_text), ((TextView) activity.findViewById(R.id.risk_text)).getText());
        assertTrue(activity.hasAppThreat);
        controller.pause().stop().destroy();
    }

    /** A later intent without a message (a force_check_in push) leaves the alert's OK to just close it. */
    @Test
    public void threatDialogOkAfterAnIntentWithoutAMessage() {
        Bundle message = new Bundle();
        message.putInt("message_type", ThreatCategory.REPACKAGED.ordinal());
        message.putBoolean("message_uninstall", true);
        ActivityController<MainActivity> controller = openWithMessage(message);
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("simple_dialog");

        controller.newIntent(new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertFalse(controller.get().isFinishing());
    }

    /** A cancelled alert does not come back when the dashboard resumes. */
    @Test
    public void cancelledThreatDialogStaysClosedOnResume() {
        Bundle message = new Bundle();
        message.putInt("message_type", ThreatCategory.ROOT.ordinal());
        ActivityController<MainActivity> controller = openWithMessage(message);
        ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("simple_dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("simple_dialog"));
    }

    /** Closing the dashboard (as each turn of the screen does) ends its risk thread. */
    @Test
    public void destroyEndsTheRiskThread() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Thread riskThread = controller.get().riskHandler.getLooper().getThread();
        controller.pause().stop().destroy();
        riskThread.join(2000);
        assertFalse(riskThread.isAlive());
    }

    /** Without the device administrator the dashboard closes and goes back through the launcher. */
    @Test
    public void withoutDeviceAdminGoesBackToTheLauncher() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = nextActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
