package com.zennorex.active.shield.gcm;

import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Re-registers with the server whenever the instance ID token is refreshed.
 */
public class ActiveShieldInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // The token was refreshed; start the registration again so the
        // current token is registered with the server.
        RegistrationIntentService.launchRegistration(getApplicationContext(), true, true);
    }
}
