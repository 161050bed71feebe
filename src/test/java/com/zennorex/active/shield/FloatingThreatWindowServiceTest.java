package com.zennorex.active.shield;

import static com.zennorex.active.shield.MainActivityTest.halfMemoryFree;
import static com.zennorex.active.shield.MainActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingThreatWindowServiceTest {

    /** The overlay gauge shows the current score and colour after a "vulnerability" broadcast. */
    @Test
    public void overlayFollowsTheScore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        halfMemoryFree(app);
        store(app, 1, ThreatType.ROOT, "Rooted", null);
        ServiceController<FloatingThreatWindowService> controller = Robolectric.buildService(FloatingThreatWindowService.class).create();
        FloatingThreatWindowService service = controller.get();
        assertTrue(service.overlayView.isAttachedToWindow());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("vulnerability"));
        int danger = app.getResources().getColor(R.color.low_trust_card_color_dark);
        for (int i = 0; i < 100 && !(service.overlayView.getBackground() instanceof ColorDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(danger, ((ColorDrawable) service.overlayView.getBackground()).getColor());
        assertEquals(14.5f, (float) ReflectionHelpers.getField(service.riskGauge, "risk"), 0.01f);

        controller.destroy();
        assertNull(service.overlayView.getParent());
    }
}
