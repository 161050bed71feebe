package com.zennorex.active.shield.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyStoreTest {

    /** A new process: the store reads the preferences again. */
    private static PolicyStore restart(Context context) throws Exception {
        Field instance = PolicyStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return PolicyStore.getInstance(context);
    }

    @Test
    public void savedPolicyComesBackAfterRestartAndClearRestoresDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShieldPolicy policy = new ShieldPolicy(true);
        policy.setInterval(30);
        policy.setMalIpMessage("%s talks to a bad server");
        policy.setDeviceIntegrityMessage("rooted");
        policy.setWhiteListedSsids(new String[] {"office"});
        policy.setNotAllowedSsids(new String[] {"free-wifi"});
        restart(context).savePolicy(policy);

        ShieldPolicy read = restart(context).getPolicy();
        assertTrue(read.isAlert());
        assertEquals(30, read.getInterval());
        assertEquals("%s talks to a bad server", read.getMalIpMessage());
        assertEquals("rooted", read.getDeviceIntegrityMessage());
        assertArrayEquals(new String[] {"office"}, read.getWhiteListedSsids());
        assertArrayEquals(new String[] {"free-wifi"}, read.getNotAllowedSsids());

        PolicyStore.getInstance(context).clear();
        ShieldPolicy cleared = restart(context).getPolicy();
        assertFalse(cleared.isAlert());
        assertEquals(10, cleared.getInterval());
        assertNull(cleared.getWhiteListedSsids());
    }
}
