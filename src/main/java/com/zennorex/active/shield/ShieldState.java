package com.zennorex.active.shield;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tracks whether the app's screens are in the foreground and when they were last active, and
 * tells listeners through the local broadcast "app_foreground" (extra "foreground").
 */
public class ShieldState implements Application.ActivityLifecycleCallbacks {
    private static ShieldState instance;
    private Context context;
    private boolean active = false;
    private long lastActivated = -1;

    private ShieldState(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ShieldState getInstance(Context context) {
        if (instance == null) {
            instance = new ShieldState(context);
        }
        return instance;
    }

    public static ShieldState getState(Application application) {
        return getInstance(application);
    }

    public void attach(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN and above mean no screen of the app is visible any more.
     */
    public void onTrimLevel(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            setActive(false);
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The time the screens were last seen in the foreground, or -1 if never.
     */
    public long getLastActivated() {
        return lastActivated;
    }

    private synchronized void setActive(boolean foreground) {
        lastActivated = active || foreground ? System.currentTimeMillis() : lastActivated;
        if (active != foreground) {
            active = foreground;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("app_foreground").putExtra("foreground", foreground));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setActive(true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
