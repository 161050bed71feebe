package com.zennorex.active.shield.policy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.IOException;

import org.json.JSONException;

import unnamed.Logger;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ActiveShieldPolicyService extends IntentService {
    private static final String TAG = ActiveShieldPolicyService.class.getSimpleName();

    /**
     * Initiates a request to update the current Active Shield policy.
     * This method starts the service if not started
     */
    public static void requestUpdate(Context context) {
        // The explicit intent targets this service. startService queues it, so repeated requests
        // run one after another on the single worker thread and never at the same time.
        Intent intent = new Intent(context, ActiveShieldPolicyService.class);
        intent.setAction(ACTION_UPDATE_SHIELD_POLICY);
        context.startService(intent);
    }

    private static final String ACTION_UPDATE_SHIELD_POLICY = "com.zennorex.active.shield.policy.action.UPDATE_SHIELD_POLICY";

    public ActiveShieldPolicyService() {
        super("ActiveShieldPolicyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Android may deliver a null intent here. Null intents and other actions are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_SHIELD_POLICY.equals(action)) {
                updatePolicy();
            }
        }
    }

    private void updatePolicy() {

        String userId = ServerPreferences.getUserId(getApplicationContext());
        PolicyFetcher fetcher = new PolicyFetcher(getApplicationContext(), userId);
        try {
            ShieldPolicy policy = fetcher.fetchPolicy();
            // A null policy comes from an empty array. It wipes the stored preferences instead of
            // keeping the previous policy.
            if (policy != null) {
                PolicyStore.getInstance(getApplicationContext()).savePolicy(policy);
            } else {
                PolicyStore.getInstance(getApplicationContext()).clear();
            }
        } catch (IOException | JSONException e) {
            // Fetch and parse failures are only logged, and the stored policy is left as it was.
            Logger.error(TAG, "", e);
        }
    }
}
