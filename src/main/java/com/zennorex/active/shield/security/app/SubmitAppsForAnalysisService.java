package com.zennorex.active.shield.security.app;

import android.app.IntentService;
import android.content.Intent;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;

import unnamed.AppAnalysisManager;
import unnamed.AppLister;
import unnamed.DeviceIdentity;

/**
 * Submits the installed apps (all_packages true) or the apps in the "apps" extra for remote
 * analysis; AppAnalysisManager stores the requests and arms the result polling.
 */
public class SubmitAppsForAnalysisService extends IntentService {

    public SubmitAppsForAnalysisService() {
        super("SubmitAppsForAnalysisService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            ArrayList<App> apps;
            if (intent.getBooleanExtra("all_packages", false)) {
                apps = new AppLister(getApplicationContext()).listApps();
            } else {
                apps = intent.getParcelableArrayListExtra("apps");
            }
            AppAnalysisManager.getInstance(getApplicationContext(),
                    ServerPreferences.getApiUrl(getApplicationContext()),
                    DeviceIdentity.getIdentifier(getApplicationContext()), null).analyze(apps);
        }
    }
}
