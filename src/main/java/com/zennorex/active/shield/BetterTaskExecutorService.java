package com.zennorex.active.shield;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.log.StageFrightLogReaderService;
import com.zennorex.active.shield.network.data.UpdateMaliciousNetworkDatabaseIntentService;
import com.zennorex.workspace.lib.intercept.RunningProcessService;

import unnamed.Logger;

/**
 * Started at launch and by the executor alarm every fifteen minutes: (re)starts the periodic
 * services that nothing else starts, when the app is activated.
 */
public class BetterTaskExecutorService extends IntentService {

    public BetterTaskExecutorService() {
        super("BetterTaskExecutorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ActiveShieldApplication.isActivated(context)) {
            Logger.i("executing periodic tasks ...");
            context.startService(new Intent(context, RunningProcessService.class));
            context.startService(new Intent(context, StageFrightLogReaderService.class));
            SpecialRougeIntentService.startRougeCheck(context, null, null);
            UpdateMaliciousNetworkDatabaseIntentService.requestUpdate(context);
            context.startService(new Intent(context, FloatingThreatWindowService.class));
        }
    }
}
