package com.lanrilor.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class LanriLorSDKBaseIntentService extends IntentService
{
    protected LanriLorSDKBaseIntentService()
    {
        // Names the worker thread; IntentService handles intents one at a time on it, off the main
        // thread.
        super("LanriLorSDK");
    }

    /**
     * Changes the caller's intent by pointing it at the given class in the caller's own package,
     * so that class must exist and be declared as a service there.
     */
    static void startTargetService(Context context, Intent intent, String intentServiceClass)
    {
        intent.setClassName(context, intentServiceClass);
        context.startService(intent);
    }
}
