package com.zennorex.active.shield.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zennorex.active.shield.setup.ServerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileIronConfigurationIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent request(Bundle config) {
        return new Intent("forgepond.com.mobileiron.CONFIG").putExtra("config", config)
                .putExtra("configAppliedIntent", new Intent("applied")).putExtra("configErrorIntent", new Intent("error"));
    }

    private Intent nextStartedByTheService() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null && !"com.forgepond.locksmith".equals(next.getPackage())) {
        }
        return next;
    }

    /** The config activates the app and is answered with configAppliedIntent. */
    @Test
    public void appliesTheConfig() {
        Bundle config = new Bundle();
        config.putString("BETTER_SERVER_URL", "http://shield.example.com");
        config.putString("better_user", "alex@acme.example");
        config.putString("better_udid", "udid-9");
        Robolectric.buildIntentService(MobileIronConfigurationIntentService.class, request(config)).create().handleIntent();

        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("udid-9", ServerPreferences.getMdmUuid(app));
        assertEquals("applied", nextStartedByTheService().getAction());
        assertNull(nextStartedByTheService());
    }

    /** A config that can't be applied (a server is already saved) is answered with configErrorIntent. */
    @Test
    public void reportsAConfigItCouldNotApply() {
        ServerPreferences.saveServerAndUser(app, "http://corp.example.com", "sam@corp.example");
        Bundle config = new Bundle();
        config.putString("better_server", "http://shield.example.com");
        config.putString("better_user", "alex@acme.example");
        config.putString("better_udid", "udid-9");
        Robolectric.buildIntentService(MobileIronConfigurationIntentService.class, request(config)).create().handleIntent();

        assertEquals("error", nextStartedByTheService().getAction());
        assertNull(nextStartedByTheService());
    }

    /** A missing config is answered once with configErrorIntent. */
    @Test
    public void reportsAMissingConfig() {
        Robolectric.buildIntentService(MobileIronConfigurationIntentService.class, request(null)).create().handleIntent();

        Intent error = nextStartedByTheService();
        assertEquals("error", error.getAction());
        assertEquals("Unable to setup Active Shield Properly", error.getStringExtra("errorString"));
        assertNull(nextStartedByTheService());
        assertNull(ServerPreferences.getApiUrl(app));
    }
}
