package com.zennorex.active.shield.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zennorex.active.shield.network.NetworkThreatCheckerServiceTest;
import com.zennorex.stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class ActiveShieldServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
    }

    /** A protected app asks for the threat state; with its package named, it is reported to dl/apps. */
    @Test
    public void answersThreatStateAndReportsTheProtectedApp() throws Exception {
        ThreatEventDao dao = new ThreatEventDao(app);
        dao.insertEvent(new ThreatEvent(1, ThreatType.NETWORK_MITM));
        dao.insertEvent(new ThreatEvent(2, ThreatType.ROOT));
        dao.close();
        Intent bind = new Intent().setClassName(app, ActiveShieldService.class.getName());
        Messenger service = new Messenger(Robolectric.buildService(ActiveShieldService.class, bind).create().get().onBind(bind));
        final List<Message> replies = new ArrayList<>();
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        Message ask = Message.obtain(null, 1);
        ask.replyTo = replyTo;
        service.send(ask);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        ask = Message.obtain(null, 1);
        ask.replyTo = replyTo;
        ask.getData().putString("package_name", "com.bank");
        service.send(ask);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, replies.size());
        Bundle state = replies.get(1).getData();
        assertEquals(2, replies.get(1).what);
        assertTrue(state.getBoolean("mitm_result"));
        assertFalse(state.getBoolean("ssl_stripping_result"));
        assertTrue(state.getBoolean("root_result"));

        Intent send = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SendProtectedAppsService.class, send).create().startCommand(0, 1);
        StandInServer.Request report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(100);
            for (StandInServer.Request request : StandInServer.requests()) {
                report = request.path.endsWith("/api/v1/dl/apps") ? request : report;
            }
        }
        assertEquals("reports.example", report.host);
        JSONObject body = new JSONObject(report.body);
        assertEquals("com.bank", body.getString("bundle_id"));
        assertEquals("error", body.getString("status"));
        assertEquals(ThreatType.NETWORK_MITM.toString(), body.getString("event_type"));
        assertTrue(app.getSharedPreferences("protected_apps", Context.MODE_PRIVATE).getBoolean("com.bank", false));
    }

    /** A sticky restart brings no intent: the service stops, and its thread ends with it. */
    @Test
    public void restartWithoutAnIntentStopsAndItsThreadEnds() throws Exception {
        SendProtectedAppsService service = Robolectric.buildService(SendProtectedAppsService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        NetworkThreatCheckerServiceTest.assertWorkersEndAtDestroy(service, (Looper) ReflectionHelpers.getField(service, "looper"));
    }
}
