package com.zennorex.active.shield.setup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.json.JSONException;

import unnamed.Logger;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    /**
     * These action strings are only built and matched inside this class.
     */
    private static final String ACTION_REGISTER = "com.zennorex.active.shield.setup.action.REGISTER";
    private static final String ACTION_UN_REGISTER = "com.zennorex.active.shield.setup.action.UN_REGISTER";

    private static final String EXTRA_FORCE_REGISTER = "com.zennorex.active.shield.setup.action.EXTRA_FORCE_REGISTER";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Starts this service to register with or unregister from the server. If
     * the service is already performing a task this action will be queued.
     *
     * @param context The application context
     * @see IntentService
     */
    public static void launchRegistration(Context context, boolean activate, boolean forceRegister) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        if (activate) {
            intent.setAction(ACTION_REGISTER);
            // The force flag goes only with register; unregister has no extras.
            intent.putExtra(EXTRA_FORCE_REGISTER, forceRegister);
        } else {
            intent.setAction(ACTION_UN_REGISTER);
        }
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions do nothing. Registration errors are logged and dropped,
        // with no retry.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REGISTER.equals(action)) {
                try {
                    boolean forceRegister = intent.getBooleanExtra(EXTRA_FORCE_REGISTER, false);
                    registerDevice(forceRegister);
                } catch (JSONException | IOException e) {
                    Logger.error(TAG, "", e);
                }
            } else if (ACTION_UN_REGISTER.equals(action)) {
                unregisterDevice();
            }
        }
    }

    /**
     * Registers the device with the server unless it is already registered and not forced.
     */
    private void registerDevice(boolean forceRegister)
            throws IOException, JSONException {
        ServerRegistrationManager manager = new ServerRegistrationManager(this.getApplicationContext());
        // The registered flag is the stored value read when the manager is built. register()
        // checks it again with the same force rule.
        if (!manager.isRegistered() || forceRegister)    // first time
        {
            manager.register(forceRegister);
        }
    }

    /**
     * Only the stored registration flag is cleared; no request is sent.
     */
    private void unregisterDevice() {
        ServerRegistrationManager manager = new ServerRegistrationManager(this.getApplicationContext());
        manager.unregister();
    }
}
