/*
 * Builds JSON descriptions of the device from static fields of DeviceIdHelper, posts them to paths
 * under the server URL given at construction, and reports whether the server answered with status
 * "saved". registerUnmanaged posts a hardware inventory to an endpoint whose query string carries
 * the device id and a hash. registerDevice posts the user name, push token and agent version to
 * device/register. Both methods set the same registered flag, and once it is true it stays true
 * for the life of the instance.
 */
package com.zennorex.active.shield;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.DeviceIdHelper;
import unnamed.HttpResponse;
import unnamed.Logger;

/**
 * Registers devices on a server
 *
 */

public class DeviceRegistrar {

	/**
	 * Set to true by either register method when the reply status is "saved" and never set back to
	 * false in this class, so after one success both methods return true.
	 */
	boolean registered = false;
	private String serverUrl;

	/**
	 * The host is joined directly to paths such as "device/register", so it must end with "/" for
	 * the request path to be formed correctly.
	 */
	public DeviceRegistrar(String urlHost) {
		this.serverUrl = urlHost;
	}

	public boolean registerUnmanaged(String deviceUuid) throws IOException, JSONException {

		JSONObject obj = new JSONObject();
		// Each value is URL-encoded before it goes into the JSON body, so a device name such as
		// "My Phone" is sent as "My+Phone".
		obj.accumulate("DeviceName", URLEncoder.encode(DeviceIdHelper.deviceName, "UTF-8"));
		obj.accumulate("OSVersion", URLEncoder.encode(DeviceIdHelper.osVersion, "UTF-8"));
		obj.accumulate("SerialNumber", URLEncoder.encode(DeviceIdHelper.serialNumber, "UTF-8"));
		obj.accumulate("ModelName", URLEncoder.encode(DeviceIdHelper.modelName, "UTF-8"));
		obj.accumulate("ProductName", URLEncoder.encode(DeviceIdHelper.productName, "UTF-8"));
		obj.accumulate("BuildVersion", URLEncoder.encode(DeviceIdHelper.buildVersion, "UTF-8"));
		obj.accumulate("Model", URLEncoder.encode(DeviceIdHelper.model, "UTF-8"));

		// The Bluetooth MAC is the only inventory field checked for null here; when it is absent
		// an empty string is sent instead of passing null to URLEncoder.
		if (DeviceIdHelper.bluetoothMac != null) {
			obj.accumulate("BluetoothMAC", URLEncoder.encode(DeviceIdHelper.bluetoothMac, "UTF-8"));
		} else {
			obj.accumulate("BluetoothMAC", "");
		}

		obj.accumulate("AvailableDeviceCapacity", URLEncoder.encode(DeviceIdHelper.availableCapacity, "UTF-8"));
		obj.accumulate("DeviceCapacity", URLEncoder.encode(DeviceIdHelper.deviceCapacity, "UTF-8"));
		obj.accumulate("WiFiMAC", URLEncoder.encode(DeviceIdHelper.wifiMac, "UTF-8"));
		obj.accumulate("Manufacturer", URLEncoder.encode(DeviceIdHelper.manufacturer, "UTF-8"));
		obj.accumulate("SIMCarrierNetwork", URLEncoder.encode(DeviceIdHelper.simCarrierNetwork, "UTF-8"));

		String password = "HASH_SECRET_PLACEHOLDER";
		// The hash input is the fixed password, the device id and the literal "no_mdm", joined
		// with no separator.
		String hash = ConnectivityHelper.createHash(
				password +
						deviceUuid +
						"no_mdm");

		// serverUrl becomes part of the format pattern, so it must contain no "%"; the udid and
		// hash are inserted without URL encoding.
		String url = String.format(serverUrl + "mdm/no_mdm?udid=%s&hash=%s&device=%s", deviceUuid, hash, "android");

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("data", obj);

		// A null response or a null body skips the status check, and the method returns the flag's
		// current value.
		HttpResponse rs = ConnectivityHelper.post(url, jsonObject.toString(), ConnectivityHelper.contentType);
		if (rs != null && rs.body != null) {

			// A body that is not JSON, or has no "status" key, makes org.json throw JSONException,
			// which reaches the caller.
			JSONObject res = new JSONObject(rs.body);
			if (res.getString("status").equals("saved")) {
				Logger.info("RegisterUnmanaged", "registered");
				registered = true;
			}
		}
		return registered;
	}


	public boolean registerDevice(String deviceUuid, String customerUsername, String pushToken, String appVersion) throws IOException, JSONException {

		JSONObject obj = new JSONObject();
		obj.accumulate("DeviceFriendlyName", URLEncoder.encode(DeviceIdHelper.deviceName, "UTF-8"));
		obj.accumulate("OperatingSystem", URLEncoder.encode(DeviceIdHelper.osVersion, "UTF-8"));
		obj.accumulate("Model", URLEncoder.encode(DeviceIdHelper.modelName, "UTF-8"));
		obj.accumulate("UserName", URLEncoder.encode(customerUsername, "UTF-8"));
		obj.accumulate("Udid", URLEncoder.encode(deviceUuid, "UTF-8"));
		// The push token and agent version are sent as they are, unlike the URL-encoded fields
		// above.
		obj.accumulate("DeviceToken", pushToken);
		obj.accumulate("AgentVersion", appVersion);

		String url = serverUrl + "device/register";

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("", obj);

		HttpResponse rs = ConnectivityHelper.post(url, jsonObject.toString(), ConnectivityHelper.contentType);
		if (rs != null && rs.body != null) {

			JSONObject res = new JSONObject(rs.body);
			if (res.getString("status").equals("saved")) {
				Logger.info("RegisterUnmanaged", "device registered");
				registered = true;
			}
		}
		return registered;
	}
}
