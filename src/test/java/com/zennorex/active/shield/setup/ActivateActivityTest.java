package com.zennorex.active.shield.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanrilor.androidagent.AnchorSdkService;
import com.lanrilor.sdk.SDKManager;
import com.zennorex.active.shield.R;
import com.zennorex.active.shield.SocialAuthActivity;
import com.zennorex.active.shield.Start;
import com.zennorex.stubs.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivateActivity> controller;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
        // as on a device: no managed restrictions is an empty bundle
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
    }

    @After
    public void tearDown() {
        // its receivers must not outlive the test
        controller.pause().stop().destroy();
        SDKManager.dispose();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private ActivateActivity open() {
        controller = Robolectric.buildActivity(ActivateActivity.class).setup();
        return controller.get();
    }

    private static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity) {
        activity.findViewById(R.id.activate_shield).performClick();
    }

    private void assertDeviceAdminOpened(ActivateActivity activity) {
        assertEquals(DeviceAdministratorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Name and e-mail verified, the company's code gives server and user, then device admin, then sign-in. */
    @Test
    public void activatesManually() throws InterruptedException {
        final ActivateActivity activity = open();
        enter(activity, R.id.first_name, "Alex");
        enter(activity, R.id.last_name, "Doe");
        enter(activity, R.id.email_address, " alex@acme.example ");
        click(activity);
        await(() -> activity.findViewById(R.id.activation_code_ui).getVisibility() == View.VISIBLE);
        enter(activity, R.id.activation_code, "ACME-2417");
        click(activity);
        await(() -> ServerPreferences.getUserId(app) != null);

        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("alex@acme.example", ServerPreferences.getUserId(app));
        assertTrue(StandInServer.requests().stream().anyMatch(r -> r.path.equals("/api/v1/workspace/signin")
                && r.body.equals("{\"email\":\"alex@acme.example\"}")));
        assertDeviceAdminOpened(activity);
        shadowOf(activity).receiveResult(new Intent(app, DeviceAdministratorActivity.class), Activity.RESULT_OK, null);
        assertEquals(SocialAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A code lookup that ends after the screen was turned is dropped by the old form; a wrong one, then a right one. */
    @Test
    public void lookupsEndingAfterTheScreenTurnedAreDropped() throws InterruptedException {
        open();
        for (String code : new String[]{"WRONG-1", "ACME-2417"}) {
            final ActivateActivity activity = controller.get();
            enter(activity, R.id.first_name, "Alex");
            enter(activity, R.id.last_name, "Doe");
            enter(activity, R.id.email_address, "alex@acme.example");
            click(activity);
            await(() -> activity.findViewById(R.id.activation_code_ui).getVisibility() == View.VISIBLE);
            enter(activity, R.id.activation_code, code);
            click(activity);
            controller.recreate();
        }
        await(() -> ServerPreferences.getUserId(app) != null);
        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));
    }

    /** An empty field, an unknown address, an empty code and a wrong code each stop the form with a message. */
    @Test
    public void refusesIncompleteOrWrongInput() throws InterruptedException {
        final ActivateActivity activity = open();
        enter(activity, R.id.email_address, "alex@acme.example");
        click(activity);
        assertEquals("Invalid Input!", ShadowToast.getTextOfLatestToast());

        enter(activity, R.id.first_name, "Alex");
        enter(activity, R.id.last_name, "Doe");
        enter(activity, R.id.email_address, "nobody@acme.example");
        click(activity);
        await(() -> ShadowToast.showedToast("Account is not verified, try again or call your administrator"));
        assertEquals(View.GONE, activity.findViewById(R.id.activation_code_ui).getVisibility());

        enter(activity, R.id.email_address, "alex@acme.example");
        click(activity);
        await(() -> activity.findViewById(R.id.activation_code_ui).getVisibility() == View.VISIBLE);
        click(activity);
        assertEquals("Please enter valid activation code", ShadowToast.getTextOfLatestToast());
        enter(activity, R.id.activation_code, "WRONG-1");
        click(activity);
        await(() -> ShadowToast.showedToast("Incorrect Activation Code!"));
        assertNull(ServerPreferences.getApiUrl(app));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Managed restrictions set while the screen is open activate it on ACTION_APPLICATION_RESTRICTIONS_CHANGED. */
    @Test
    public void activatesFromManagedRestrictions() {
        ActivateActivity activity = open();
        Bundle restrictions = new Bundle();
        restrictions.putString("better_server", "http://shield.example.com/");
        restrictions.putString("better_user", "alex@acme.example");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("alex@acme.example", ServerPreferences.getUserId(app));
        assertDeviceAdminOpened(activity);
    }

    /** On resume the LanriLor SDK binds the anchor and activates from its managed configuration. */
    @Test
    public void activatesThroughTheLanriLorAnchorOnResume() throws InterruptedException {
        Start.installAnchor(app);
        open();
        await(() -> ShadowToast.showedToast("Activated Via MDM"));

        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("alex@acme.example", ServerPreferences.getUserId(app));
        assertTrue(ServerPreferences.isMdmActivated(app));
        assertEquals("5f0c2a8e-3b7d-4e21-9c6a-1d2e3f405162", ServerPreferences.getMdmUuid(app));
    }

    /** A configuration key the agent sends with a trailing space still counts. */
    @Test
    public void keysWithASurroundingSpaceActivateThroughTheAnchor() throws InterruptedException {
        Start.installAnchor(app);
        ComponentName anchor = new ComponentName(AnchorSdkService.PACKAGE, AnchorSdkService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(anchor), anchor,
                new AnchorSdkService() {
                    @Override
                    public String getToken() {
                        return super.getToken().replace("\"better_user\"", "\"better_user \"");
                    }
                });
        open();
        await(() -> ShadowToast.showedToast("Activated Via MDM"));

        assertEquals("alex@acme.example", ServerPreferences.getUserId(app));
    }

    /** With no anchor, resume recovers the udid from the device's MAC and serial and activates from it. */
    @Test
    public void recoversTheUdidOnResumeWithoutAnAnchor() throws InterruptedException {
        String mac = DeviceIdHelper.deviceId, serial = DeviceIdHelper.serialNumber;
        DeviceIdHelper.deviceId = "A0:B1:C2:D3:E4:F5";
        DeviceIdHelper.serialNumber = "R58M12ABCDE";
        try {
            open();
            await(() -> ServerPreferences.getMdmUuid(app) != null);
        } finally {
            DeviceIdHelper.deviceId = mac;
            DeviceIdHelper.serialNumber = serial;
        }
        assertEquals("https://ko.activation-service.example/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("5f0c2a8e-3b7d-4e21-9c6a-1d2e3f405162", ServerPreferences.getMdmUuid(app));
    }
}
