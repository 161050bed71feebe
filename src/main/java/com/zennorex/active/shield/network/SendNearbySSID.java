/*
 * Uploads the list of nearby WiFi networks to the server's workspace network endpoint on the
 * IntentService worker thread. startSending queues the work only when the app is activated.
 * onHandleIntent acts only on its own action string and ignores other intents. Each run scans
 * once, turns each network found into a JSON object and posts the whole array in one request.
 */
package com.zennorex.active.shield.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.HttpResponse;
import unnamed.Logger;

public class SendNearbySSID extends IntentService {
    public SendNearbySSID() {
        super("SendNearbySSID");
    }

    public static void startSending(Context context) {
        if (ActiveShieldApplication.isActivated(context)) {
            Intent intent = new Intent(context, SendNearbySSID.class);
            intent.setAction("com.zennorex.active.shield.network.action.SEND_WIFI_INFO");
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Any failure in the scan, the JSON building or the upload is printed and the intent
            // ends without a retry.
            if ("com.zennorex.active.shield.network.action.SEND_WIFI_INFO".equals(action)) {
                try {
                    sendNearbyWifiList();
                } catch (InterruptedException | JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendNearbyWifiList() throws IOException, InterruptedException, JSONException {
        String url = ServerPreferences.getApiUrl(getApplicationContext()) + "workspace/network";
        // The scanner gets an empty name here, and only its scan result is used.
        WifiScanner wifiScanner = new WifiScanner(getApplicationContext(), "");
        ArrayList<WifiNetwork> wifiList = wifiScanner.scan();
        wifiScanner.stopListening();

        JSONArray json = new JSONArray();
        // Each object has ssid, bssid and manufacturer keys. An empty scan posts an empty array.
        for (int i = 0; i < wifiList.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("ssid", wifiList.get(i).getSsid());
            obj.put("bssid", wifiList.get(i).getBssid());
            obj.put("manufacturer", wifiList.get(i).getPassword());
            json.put(obj);
        }
        HttpResponse response = ConnectivityHelper.post(url, json.toString(), ConnectivityHelper.contentType);
        // Only status 200 counts as sent. A null response or any other status is logged as a
        // failure.
        if (response != null && response.statusCode == 200){
            Logger.log("wifi list sent successfully");
        }else {
            Logger.log("unable to send wifi list");
        }
    }
}
