/*
 * Turns a detected threat into a user-facing alert. It formats the policy's message for the threat
 * type, picks a ThreatCategory ordinal as the reason, and launches MainActivity with both in a
 * "message" bundle. When the policy is not in alert mode, it first opens the home screen and marks
 * repackaged or malicious-IP apps for uninstall.
 */
package com.zennorex.active.shield.enforce;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.ThreatCategory;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.policy.ShieldPolicy;
import com.zennorex.workspace.lib.appmodel.App;

import unnamed.ThreatType;

public class ThreatNotifier {

	public static String getWifiSsid(Context context) {
		// This stays empty when the Wi-Fi service reports no connection info.
		String ssid = "";
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
		}
		return ssid;
	}

	public static void showAlert(Context context, App app, ThreatType type) {
		ShieldPolicy policy = PolicyStore.getInstance(context).getPolicy();
		String message = null;
		// Threat types not matched below leave message null and reason -1.
		int reason = -1;

		if (type == ThreatType.APP_REPACKAGED) {
			// The repackaged and malicious-IP branches read app, so they need a non-null app.
			message = String.format(policy.getRepackagedMessage(),
					app.getVersion());
			reason = ThreatCategory.REPACKAGED.ordinal();
		} else if (type == ThreatType.MALICIOUS_IP) {
			message = String.format(policy.getMalIpMessage(), app.getVersion(),
					app.getVersion());
			reason = ThreatCategory.MALICIOUS_IP.ordinal();
		} else if (type == ThreatType.WIFI_CONNECTION) {
			String ssid = getWifiSsid(context);
			message = String.format(policy.getNotAllowedSsidMessage(), ssid);
			reason = ThreatCategory.WIFI_CONNECTION.ordinal();
		} else if (type == ThreatType.NETWORK_MITM) {
			message = policy.getMitmMessage();
			reason = ThreatCategory.MITM.ordinal();
		} else if (type == ThreatType.NETWORK_SSL_STRIPPING) {
			String ssid = getWifiSsid(context);
			message = String.format(policy.getSslStrippingMessage(), ssid, ssid);
			reason = ThreatCategory.SSL_STRIPPING.ordinal();
		} else if (type == ThreatType.ROOT) {
			message = policy.getDeviceIntegrityMessage();
			reason = ThreatCategory.ROOT.ordinal();
		}

		Intent intent = new Intent(context, MainActivity.class);
		Bundle b = new Bundle();
		b.putString("message_body", message);
		b.putInt("message_type", reason);

		// In alert mode the user is only warned. Otherwise the home screen is started first, then
		// MainActivity.
		if (policy.isAlert()) {
			b.putBoolean("message_uninstall", false);
			b.putBoolean("message_destroy_as", true);
		} else {
			Intent intentHome = new Intent(Intent.ACTION_MAIN);
			intentHome.addCategory(Intent.CATEGORY_HOME);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentHome);

			b.putBoolean("message_destroy_as", false);

			// Other threat types leave message_uninstall unset.
			if (type == ThreatType.APP_REPACKAGED
					|| type == ThreatType.MALICIOUS_IP) {
				b.putBoolean("message_uninstall", true);
			}
		}

		if (app != null) {
			b.putString("app_package", app.getPackageName());
			b.putString("app_name", app.getVersion());
		}
		intent.putExtra("message", b);
		// NEW_TASK is required because the context may be a service or application context rather
		// than an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
