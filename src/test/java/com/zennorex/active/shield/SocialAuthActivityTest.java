package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialAuthActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SocialAuthActivity open() {
        return Robolectric.buildActivity(SocialAuthActivity.class).setup().get();
    }

    private void assertForwardedToMain(SocialAuthActivity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Google sign-in with the device's account, then an already signed-in user goes straight on. */
    @Test
    public void signsInWithTheDeviceAccountAndForwards() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        SocialAuthActivity activity = open();
        activity.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthType.AUTHENTICATED, AuthPreferences.loadAuthType(app));
        assertEquals("user@example.com", AuthPreferences.loadAuthEmail(app));
        assertEquals("signed in as user@example.com", ShadowToast.getTextOfLatestToast());
        assertForwardedToMain(activity);

        assertForwardedToMain(open());
    }

    /** Backing out of the sign-in resolution ends the attempt instead of connecting again. */
    @Test
    public void cancelledResolutionEndsTheSignIn() {
        SocialAuthActivity activity = open();
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFalse(activity.apiClient.isConnecting());
    }

    /** Guest access forwards; sign-in without a connection only says so. */
    @Test
    public void guestForwardsAndNoConnectionIsTold() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SocialAuthActivity activity = open();
        activity.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.guest_sign_in).performClick();
        assertEquals(AuthType.UNAUTHENTICATED, AuthPreferences.loadAuthType(app));
        assertForwardedToMain(activity);
    }
}
