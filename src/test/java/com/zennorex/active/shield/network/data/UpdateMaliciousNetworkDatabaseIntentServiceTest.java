package com.zennorex.active.shield.network.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;
import com.zennorex.workspace.lib.network.monitor.MaliciousLinkDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateMaliciousNetworkDatabaseIntentServiceTest {
    private static final String[] ADDRESSES = {"198.51.100.23", "192.0.2.1"};

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
    }

    @After
    public void tearDown() {
        StandInServer.reset();
    }

    private static void update(Application app) {
        UpdateMaliciousNetworkDatabaseIntentService.requestUpdate(app);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UpdateMaliciousNetworkDatabaseIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void downloadedDatabaseReplacesTheLocalOneAndNoUrlKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        // a local copy that knows only 192.0.2.1
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(app.getFilesDir(), "local_malicious_network.db"), null);
        old.execSQL("CREATE TABLE malicious_links (ip TEXT)");
        old.execSQL("INSERT INTO malicious_links (ip) VALUES ('192.0.2.1')");
        old.close();
        // the running monitor's lookup, opened before the updates
        MaliciousLinkDatabase running = new MaliciousLinkDatabase(app, null);

        // the server gives no url: the local copy stays
        StandInServer.answer("workspace/mal_ip", 503, "{}");
        update(app);
        assertArrayEquals(new String[] {"192.0.2.1"}, running.queryMaliciousIps(ADDRESSES));

        StandInServer.reset();
        update(app);
        assertEquals("GET /api/v1/workspace/mal_ip", StandInServer.requests().get(1).method + " " + StandInServer.requests().get(1).path);
        assertEquals("/dl/malicious.db", StandInServer.requests().get(2).path);
        assertArrayEquals(new String[] {"198.51.100.23"}, new MaliciousLinkDatabase(app, null).queryMaliciousIps(ADDRESSES));
        assertArrayEquals(new String[] {"198.51.100.23"}, running.queryMaliciousIps(ADDRESSES));
    }
}
