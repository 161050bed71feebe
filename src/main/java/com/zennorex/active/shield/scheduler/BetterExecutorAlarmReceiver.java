/*
 * Receives the executor alarm and starts BetterTaskExecutorService on every broadcast, taking no
 * wake lock and not checking connectivity.
 */
package com.zennorex.active.shield.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.BetterTaskExecutorService;

import unnamed.Logger;

public class BetterExecutorAlarmReceiver extends BroadcastReceiver {

    public BetterExecutorAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("Waking up to start executor ...");

        Intent i = new Intent(context, BetterTaskExecutorService.class);
        context.startService(i);
    }
}
