package com.lanrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zennorex.active.shield.LanriLorSDKIntentService;
import com.zennorex.active.shield.Start;
import com.zennorex.active.shield.setup.ServerPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanriLorSDKBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SDKManager.dispose();
    }

    /** An anchor upgrade is forwarded, the SDK rebinds, and the app's SDK service activates from the configuration. */
    @Test
    public void rebindsAndActivatesAfterAnAnchorUpgrade() throws InterruptedException {
        Start.installAnchor(app);
        // addressed to the receiver: Robolectric keeps no data scheme of a manifest intent-filter
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.lanrilor.androidagent"))
                .putExtra(Intent.EXTRA_REPLACING, true).setClass(app, LanriLorSDKBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // the rebinding thread may bind and send the upgrade before the forward is recorded
        Intent forwarded = null;
        Intent upgraded = null;
        for (int i = 0; i < 200 && (forwarded == null || upgraded == null); i++) {
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(50);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(next.getAction())) {
                forwarded = next;
            } else if ("com.lanrilor.sdk.INTENT_ANCHORAPP_UPGRADED".equals(next.getAction())) {
                upgraded = next;
            }
        }
        assertEquals(LanriLorSDKIntentService.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(upgraded.getBooleanExtra("is_anchorapp_upgrade", false));

        Robolectric.buildIntentService(LanriLorSDKIntentService.class, upgraded).create().handleIntent();
        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("5f0c2a8e-3b7d-4e21-9c6a-1d2e3f405162", ServerPreferences.getMdmUuid(app));
    }

    /** When the anchor's process dies the SDK binds again, whether onServiceDisconnected came first or not. */
    @Test
    public void bindsAgainWhenTheAnchorDies() throws SdkException {
        Start.installAnchor(app);
        SDKManager.init(app);
        SDKManager.deathRecipient.binderDied();
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        SDKManager.deathRecipient.binderDied();
        assertEquals(3, shadowOf(app).getBoundServiceConnections().size());
        assertNotNull(SDKManager.anchorService);
    }
}
