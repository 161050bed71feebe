/*
 * Does the background work of SendProtectedAppsService. It records the protected app, reduces the
 * three check results to one threat type, and posts a report. It then stops the service for this
 * start request.
 */
package com.zennorex.active.shield.external;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennorex.workspace.lib.appmodel.App;

import java.io.IOException;

import org.json.JSONException;

import unnamed.DeviceIdentity;
import unnamed.ThreatType;

final class ProtectedAppsHandler extends Handler {

	final SendProtectedAppsService service;

	public ProtectedAppsHandler(SendProtectedAppsService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		App protectedApp = b.getParcelable("app_extra");
		boolean mitm = b.getBoolean("mitm_result", false);
		boolean sslStripping = b.getBoolean("ssl_stripping_result", false);
		boolean isRooted = b.getBoolean("root_result", false);

		ProtectedAppsReporter reporter = new ProtectedAppsReporter(
				service.getApplicationContext(), DeviceIdentity
				.getIdentifier(service.getApplication()
						.getApplicationContext()));
		reporter.setBaseUrl("https://reports.example/api/v1/");
		if (protectedApp != null) {
			reporter.saveProtectedApp(protectedApp);
		}

		try {

			ThreatType type = ThreatType.PINEAPPLE_WIFI;
			boolean isSecure = false;

			// Priority is MITM, then SSL stripping, then root. With none set, the report is marked
			// secure and type stays PINEAPPLE_WIFI. For example, ssl and root both true give
			// NETWORK_SSL_STRIPPING.
			if (mitm) {
				type = ThreatType.NETWORK_MITM;
			} else if (sslStripping) {
				type = ThreatType.NETWORK_SSL_STRIPPING;
			} else if (isRooted) {
				type = ThreatType.ROOT;
			} else {
				isSecure = true;
			}

			reporter.sendReport(protectedApp, isSecure, type);

		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}

		// stopSelf with the start id stops the service only if no later start request has come in.
		service.stopSelf(msg.arg1);
	}
}
