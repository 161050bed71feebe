/*
 * Bound service that lets other apps query threat conditions through a Messenger wrapping
 * ConditionCheckHandler.
 */
package com.zennorex.active.shield.external;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import unnamed.Logger;
import unnamed.ThreatEventDao;

public class ActiveShieldService extends Service {

	Messenger messenger;
	ThreatEventDao eventDao;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		ConditionCheckHandler handler = new ConditionCheckHandler(
				getApplicationContext());
		messenger = new Messenger(handler);
		Logger.info("ActiveShieldService", "ActiveShieldService Created");

		eventDao = new ThreatEventDao(getApplicationContext());
		// The DAO is set before onCreate returns, so no bound client can message first; onDestroy
		// closes it.
		handler.setEventDao(eventDao);

	}

	@Override
	public void onDestroy() {
		Logger.info("ActiveShieldService", "ActiveShieldService destroyed");
		eventDao.close();
	}
}
