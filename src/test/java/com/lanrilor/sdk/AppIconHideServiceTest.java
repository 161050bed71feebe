package com.lanrilor.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zennorex.active.shield.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIconHideServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int iconState(String action) {
        Intent intent = new Intent(app.getPackageName() + action).setClass(app, AppIconHideService.class);
        Robolectric.buildIntentService(AppIconHideService.class, intent).create().handleIntent();
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SplashScreenActivity.class));
    }

    /** HIDE_ICON disables the launcher activity, UNHIDE_ICON enables it again through its workspace alias. */
    @Test
    public void hidesAndRestoresTheLauncherIcon() {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, iconState(".HIDE_ICON"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, iconState(".UNHIDE_ICON"));
    }
}
