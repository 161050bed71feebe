/*
 * Builds and posts a JSON status report for a protected app. It also keeps the protected package
 * names in the private protected_apps preferences.
 */
package com.zennorex.active.shield.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennorex.workspace.lib.appmodel.App;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.DeviceIdHelper;
import unnamed.HttpResponse;
import unnamed.Logger;
import unnamed.ThreatType;

public class ProtectedAppsReporter {


	private SharedPreferences prefs;
	private String baseUrl;
	private String deviceId;

	public ProtectedAppsReporter(Context context, String deviceId) {
		this.deviceId = deviceId;
		prefs = context.getSharedPreferences("protected_apps", Context.MODE_PRIVATE);
	}

	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	public void sendReport(App protectedApp, boolean isSecure, ThreatType type)
			throws IOException, JSONException {

		// The path is appended with no separator, so the base URL must end with a slash.
		// setBaseUrl must come first, or the URL begins with null.
		String request = baseUrl + "dl/apps";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// Locale.US keeps the digits ASCII; the string is UTC but carries no zone suffix or
		// milliseconds.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		String currentDate = sdf.format(Calendar.getInstance().getTime());

		JSONObject obj = new JSONObject();

		if (isSecure) {
			obj.put("app_data", "Everything is Okay");
			obj.put("status", "ok");
		} else {
			obj.put("app_data", "Running in Insecure Environment");
			obj.put("status", "error");
		}

		obj.put("username", "");
		obj.put("os_version", DeviceIdHelper.osVersion);
		obj.put("event_type", type.toString());
		obj.put("udid", deviceId);
		obj.put("device_name", DeviceIdHelper.deviceName);
		obj.put("app_type", "android");
		obj.put("bundle_id", protectedApp.getPackageName());
		obj.put("time_stamp", currentDate);

		HttpResponse response = ConnectivityHelper.post(request,
				obj.toString(), ConnectivityHelper.contentType);

		// The response is only logged, and a null response or body is ignored without error.
		if (response != null && response.body != null) {
			Logger.info("ProtectedApps", response.body);
		}
	}

	public void saveProtectedApp(App protectedApp) {
		SharedPreferences.Editor editor = prefs.edit();
		// The package name is the key, so saving the same app twice leaves one entry. apply writes
		// asynchronously.
		editor.putBoolean(protectedApp.getPackageName(), true);
		editor.apply();
	}
}
