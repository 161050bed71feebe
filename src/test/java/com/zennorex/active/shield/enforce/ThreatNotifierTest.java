package com.zennorex.active.shield.enforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.ThreatCategory;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.policy.ShieldPolicy;
import com.zennorex.workspace.lib.appmodel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle nextAlert() {
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return main.getBundleExtra("message");
    }

    /** An enforcing policy sends the user HOME, then opens the alert; an alert-only policy just opens it. */
    @Test
    public void alertCarriesThePolicyMessageAndGoesHomeFirstUnlessAlertOnly() {
        PolicyStore.getInstance(app).savePolicy(new ShieldPolicy(false));
        App bank = new App("com.bank", "2.1");
        bank.setVersion("Bank");
        ThreatNotifier.showAlert(app, bank, ThreatType.APP_REPACKAGED);

        Bundle message = nextAlert();
        Intent home = shadowOf(app).getNextStartedActivity(); // started before the alert (last in, first out)
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(String.format(PolicyStore.getInstance(app).getPolicy().getRepackagedMessage(), "Bank"),
                message.getString("message_body"));
        assertEquals(ThreatCategory.REPACKAGED.ordinal(), message.getInt("message_type"));
        assertTrue(message.getBoolean("message_uninstall"));
        assertFalse(message.getBoolean("message_destroy_as"));
        assertEquals("com.bank", message.getString("app_package"));
        assertEquals("Bank", message.getString("app_name"));

        PolicyStore.getInstance(app).savePolicy(new ShieldPolicy(true));
        ThreatNotifier.showAlert(app, null, ThreatType.NETWORK_MITM);
        message = nextAlert();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(PolicyStore.getInstance(app).getPolicy().getMitmMessage(), message.getString("message_body"));
        assertEquals(ThreatCategory.MITM.ordinal(), message.getInt("message_type"));
        assertFalse(message.getBoolean("message_uninstall"));
        assertTrue(message.getBoolean("message_destroy_as"));
        assertFalse(message.containsKey("app_package"));
    }
}
