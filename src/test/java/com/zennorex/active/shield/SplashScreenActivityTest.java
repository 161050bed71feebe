package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.zennorex.active.shield.setup.ActivateActivity;
import com.zennorex.stubs.StandInServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The application starts whole, the splash shows, and 1200 ms later the sign-in form opens. */
    @Test
    public void opensTheSignInFormAfterTheSplash() {
        StandInServer.start();
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        assertTrue(app instanceof ActiveShieldApplication);
        long started = System.currentTimeMillis();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // the application's last start step tracks its screens
        assertTrue(ShieldState.getInstance(app).isActive() && ShieldState.getInstance(app).getLastActivated() >= started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<ActivateActivity> controller = Robolectric.buildActivity(ActivateActivity.class, next).setup();
        ActivateActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_address).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activation_code_ui).getVisibility());
        assertEquals("Verify", ((Button) activity.findViewById(R.id.activate_shield)).getText().toString());
        controller.pause().stop().destroy();
    }
}
