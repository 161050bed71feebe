/*
 * Started service that queues one report job per start request. onStartCommand copies the intent
 * extras into a message, with the start id in arg1, and hands it to ProtectedAppsHandler on a
 * background thread. The handler stops the service once its job is done.
 */
package com.zennorex.active.shield.external;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.zennorex.workspace.lib.appmodel.App;

import unnamed.Logger;

public class SendProtectedAppsService extends Service {
	private Looper looper;
	private ProtectedAppsHandler handler;

	@Override
	public void onCreate() {

		// Background priority keeps the network report off the main thread.
		HandlerThread thread = new HandlerThread("SendProtectedAppsServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		looper = thread.getLooper();
		handler = new ProtectedAppsHandler(this, looper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart brings no intent, so there is no report to send.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		App protectedApp = intent.getParcelableExtra("app_extra");
		boolean mitm = intent.getBooleanExtra("mitm_result", false);
		boolean sslStripping = intent.getBooleanExtra("ssl_stripping_result",
												false);
		boolean isRooted = intent.getBooleanExtra("root_result",
												  false);
		Message msg = handler.obtainMessage();
		// The start id travels with the message so the handler can call stopSelf for exactly this
		// request.
		msg.arg1 = startId;
		Bundle b = new Bundle();
		b.putParcelable("app_extra", protectedApp);
		b.putBoolean("mitm_result", mitm);
		b.putBoolean("ssl_stripping_result", sslStripping);
		b.putBoolean("root_result", isRooted);
		msg.setData(b);
		handler.sendMessage(msg);

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Logger.info("SendProtectedAppsService",
				"SendProtectedAppsService is Done");
		// Quitting drops any queued jobs not yet handled.
		looper.quit();
	}
}
