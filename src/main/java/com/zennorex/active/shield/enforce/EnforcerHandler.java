/*
 * Runs the enforcement loop on a background looper. Each run reads the threats recorded per
 * package and, while the shield app is not in the foreground, shows at most one alert through
 * ThreatNotifier. Each run then reschedules itself every policy interval. EnforcerService owns the
 * isForeground flag that gates every step.
 */
package com.zennorex.active.shield.enforce;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennorex.active.shield.ShieldState;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.ThreatType;

final class EnforcerHandler extends Handler implements Runnable {

	final EnforcerService service;

	public EnforcerHandler(EnforcerService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// Removing pending runs first keeps repeated messages from stacking several copies of the
		// loop. The interval is in seconds, so 30 becomes a 30000 ms delay.
		if (!service.isForeground) {
			removeCallbacks(this);
			postDelayed(this, PolicyStore.getInstance(service
					.getApplicationContext()).getPolicy().getInterval() * 1000);
		}
	}

	@Override
	public void run() {

		if (!service.isForeground) {

			boolean threatNotified = false;

			Map<String, Set<ThreatType>> threatsMap = service.application
					.getThreatsByPackage();
			if (!threatsMap.isEmpty()) {
				String key = null;
				App app = null;
				ThreatType threat = null;

				Iterator<String> iterator = threatsMap.keySet().iterator();
				// Each pass overwrites app and threat. After the loop they hold the first threat
				// of the last non-null package the iterator yields.
				while (iterator.hasNext()) {
					key = iterator.next();
					if (key != null) {
						app = PackageUtils.getApp(service
								.getApplicationContext().getPackageManager(),
								key);
						Set<ThreatType> threatSet = threatsMap.get(key);
						Iterator<ThreatType> threatIterator = threatSet.iterator();
						threat = threatIterator.next();
					}
				}

				if (app != null && threat != null) {
					ShieldState state = ShieldState.getState(service
							.getApplication());
					long lastActivated = state.getLastActivated();
					// This adds one second of slack. With a 30 s interval and 29500 ms since
					// activation, 29500 + 1000 = 30500 > 30000, so the alert fires.
					boolean hasElapsed = ((System.currentTimeMillis()
							- lastActivated + 1000) > PolicyStore.getInstance(
							service.getApplicationContext()).getPolicy()
							.getInterval() * 1000);

					if (!service.isForeground) {
						if (lastActivated == -1 || hasElapsed) {
							Logger.info(EnforcerService.LOG_TAG,
									"launch active shield");
							ThreatNotifier.showAlert(
									service.getApplicationContext(), app,
									threat);
							threatNotified = true;
						}
					}
				}
			}

			// Global threats are used only when no package alert was shown, and the break limits
			// this to the first one.
			if (!threatNotified) {
				for (ThreatType t : service.application.getGlobalThreats()) {
					ThreatNotifier.showAlert(service.getApplicationContext(),
							null, t);
					break;
				}
			}
		}
		if (!service.isForeground) {
			postDelayed(this,
					PolicyStore.getInstance(service.getApplicationContext())
							.getPolicy().getInterval() * 1000);
		}
	}

}
