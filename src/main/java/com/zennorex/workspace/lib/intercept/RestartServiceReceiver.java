package com.zennorex.workspace.lib.intercept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

public class RestartServiceReceiver extends BroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is never checked, so any intent delivered here starts RunningProcessService.
        Logger.warn("RestartServiceReceiver", "restarting service");
        context.startService(new Intent(context.getApplicationContext(), RunningProcessService.class));
    }
}
