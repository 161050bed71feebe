/*
 * Answers what=1 requests from bound clients by scanning every stored threat event. It replies to
 * msg.replyTo with a what=2 message carrying three booleans: MITM, SSL stripping and root. When
 * the request names a package, it also starts SendProtectedAppsService with the same results.
 */
package com.zennorex.active.shield.external;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

class ConditionCheckHandler extends Handler {

	private Context context;
	ThreatEventDao eventDao;

	public ConditionCheckHandler(Context context) {
		this.context = context;
	}

	/**
	 * This must be called before the first message arrives, because handleMessage uses eventDao
	 * without a check.
	 */
	public void setEventDao(ThreatEventDao eventDao) {
		this.eventDao = eventDao;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// request to check the current threat conditions
			case 1:
				Logger.info("ActiveShieldService",
							"active shield checking for conditions");

				String packageName = msg.getData().getString("package_name",
															 null);

				ArrayList<ThreatEvent> events = eventDao
						.getAllEvents(false);
				boolean rootDetected = false;
				boolean mitmDetected = false;
				boolean sslStrippingDetected = false;
				// For example, events ROOT and NETWORK_MITM give mitm_result true, root_result
				// true and ssl_stripping_result false. Other event types set nothing.
				for (int i = 0; i < events.size(); i++) {
					if (events.get(i).getType() == ThreatType.NETWORK_MITM) {
						mitmDetected = true;
					} else if (events.get(i).getType() == ThreatType.NETWORK_SSL_STRIPPING) {
						sslStrippingDetected = true;
					} else if (events.get(i).getType() == ThreatType.ROOT) {
						rootDetected = true;
					}
				}
				// send results back to the calling app
				Message result = Message.obtain(null, 2);
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("mitm_result", mitmDetected);
				resultBundle.putBoolean("ssl_stripping_result",
										sslStrippingDetected);
				resultBundle.putBoolean("root_result", rootDetected);
				result.setData(resultBundle);
				// A failed reply is only printed, and the package report below still goes out.
				try {
					msg.replyTo.send(result);
					Logger.info("ActiveShieldService", "result send back");
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				if (packageName != null) {
					// collect protected apps
					App protectedApp = new App(packageName, null);
					// The App carries only the package name. The flags are forwarded as extras
					// under the same keys used in the reply.
					Intent i = new Intent(context,
										  SendProtectedAppsService.class);
					i.putExtra("app_extra", protectedApp);
					i.putExtra("mitm_result", mitmDetected);
					i.putExtra("ssl_stripping_result", sslStrippingDetected);
					i.putExtra("root_result", rootDetected);
					context.startService(i);
				}

				break;
			default:
				super.handleMessage(msg);
		}
	}

}
