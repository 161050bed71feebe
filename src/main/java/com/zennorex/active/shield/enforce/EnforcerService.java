/*
 * Long-lived started service that hosts EnforcerHandler on its own background thread and tells it
 * whether the shield app is in the foreground. The flag starts from ShieldState.isActive and is
 * updated by local app_foreground broadcasts. Each update posts an empty message so the handler
 * restarts or stops its timed loop.
 */
package com.zennorex.active.shield.enforce;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.ShieldState;

import unnamed.Logger;

public class EnforcerService extends Service {
	static final String LOG_TAG = EnforcerService.class.getSimpleName();

	ActiveShieldApplication application;
	NotificationManager notificationManager;

	boolean isForeground = false;
	BroadcastReceiver foregroundReceiver;
	EnforcerHandler handler;

	/**
	 * This starts the service with an explicit intent. On a running service it only reaches
	 * onStartCommand, which does nothing here.
	 */
	public static void startEnforcing(Context context) {
		Logger.debug("start enforcing ...");
		context.startService(
				new Intent(context.getApplicationContext(),
						EnforcerService.class));
	}

	public static void stopEnforcing(Context context) {
		Logger.debug("stop enforcing ...");
		context.stopService(
				new Intent(context.getApplicationContext(),
						EnforcerService.class));
	}

	@Override
	public void onCreate() {

		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		HandlerThread thread = new HandlerThread("EnforcerServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// The handler is created before the receiver is registered, so onReceive can always post
		// to it.
		handler = new EnforcerHandler(this, thread.getLooper());

		foregroundReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("app_foreground")) {
					// A missing extra counts as not in the foreground, which restarts the loop.
					isForeground = intent.getBooleanExtra("foreground", false);
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}
		};

		application = (ActiveShieldApplication) getApplication();
		ShieldState state = ShieldState.getState(application);
		isForeground = state.isActive();

		IntentFilter f = new IntentFilter("app_foreground");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(foregroundReceiver, f);

		// This first message starts the loop when the shield was not active at creation.
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the process is killed, the system recreates the service, and onCreate starts the loop
		// again.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Logger.info(LOG_TAG, "EnforcerService done");
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(foregroundReceiver);
		// Quitting the looper drops pending runnables, which ends the timed loop.
		handler.getLooper().quit();
	}

}
