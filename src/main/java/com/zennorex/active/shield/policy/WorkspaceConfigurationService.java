package com.zennorex.active.shield.policy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.IOException;

import org.json.JSONException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WorkspaceConfigurationService extends IntentService {


    public WorkspaceConfigurationService() {
        super("WorkspaceConfigurationService");
    }

    /**
     * Initiates a request to update the Workspace settings
     * This method starts the service if not started
     */
    public static void requestConfiguration(Context context) {
        // The explicit intent is queued on the single worker thread, so configuration requests
        // never overlap.
        Intent intent = new Intent(context, WorkspaceConfigurationService.class);
        intent.setAction(ACTION_WORKSPACE_CONFGURATION);
        context.startService(intent);
    }

    private static final String ACTION_WORKSPACE_CONFGURATION = "com.zennorex.active.shield.policy.action.WORKSPACE_CONFGURATION";

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and other actions do nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_WORKSPACE_CONFGURATION.equals(action)) {
                try {
                    fetchConfiguration();
                } catch (JSONException | IOException e) {
                    // Network and JSON failures are printed and dropped. The saved heartbeat
                    // interval and the scheduled alarm stay as they were.
                    e.printStackTrace();
                }
            }
        }
    }

    private void fetchConfiguration() throws IOException, JSONException {
        // The fetcher appends "workspace/get_Settings" directly to this value, so it must end with
        // a slash.
        String baseUrl = ServerPreferences.getApiUrl(getApplicationContext());
        WorkspaceConfigFetcher fetcher = new WorkspaceConfigFetcher(getApplicationContext(), baseUrl);
        fetcher.fetchSettings();
    }
}
