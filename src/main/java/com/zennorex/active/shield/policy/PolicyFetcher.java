/*
 * Downloads the device's Active Shield policy from the workspace server and turns the first
 * element of the returned JSON array into a ShieldPolicy. The device identifier goes into the
 * request URL, ConnectivityHelper performs the GET, and fetchPolicy reads the body field by field
 * before filling a new policy through its setters. A non-200 status is raised as IOException, and
 * missing required fields or a body that is not a JSON array raise JSONException. An empty array
 * or a null response yields null.
 */
package com.zennorex.active.shield.policy;

import android.content.Context;

import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.DeviceIdentity;
import unnamed.HttpResponse;

public class PolicyFetcher {
    private static final String TAG = PolicyFetcher.class.getSimpleName();
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String CONSTANT_PHRASE = "workspace_policy_new";
    private static final String API_POLICY = "workspace/workspace_policy?udid=%s";
    private static final String ACTIVE_SHIELD = "active_shield";
    /**
     * Lookups use this exact spelling, so the JSON must carry the key exactly as written here.
     */
    private static final String ENFORCEMENT_INTERVAL = "enforcment_interval";
    private static final String REPACKAGED_APP_MESSAGE = "repackaged_app_message";
    private static final String MALIP_APP_MESSAGE = "mal_ip_message";
    private static final String DEVICE_INTEGRITY_MESSAGE = "device_integrity_message";
    private static final String NETWORK_THREAT_MESSAGE = "network_threat_message";
    private static final String ALERT_ONLY = "alert_only";
    private static final String ACTIVE_SHIELD_WIFI = "wifi";
    private static final String WHITE_LISTED_SSID = "whitelisted_wifi";
    private static final String ONLY_ALLOWED_SSID = "only_allowed_wifi";

    private String userId;
    private Context context;

    public PolicyFetcher(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }


    public ShieldPolicy fetchPolicy() throws IOException, JSONException {
        ShieldPolicy policy = null;
        String deviceID = DeviceIdentity.getIdentifier(context);
        ConnectivityHelper.createHash(SECRET_KEY + deviceID + CONSTANT_PHRASE);
        //URL to fetch policy
        String activeShieldURL = String.format(ServerPreferences.getApiUrl(context) + API_POLICY, deviceID);
        // The API path is appended straight to the stored base URL, so that URL must end with a
        // slash for the path to form correctly.
        HttpResponse resultPolicy = ConnectivityHelper.get(activeShieldURL);

        // Any status other than 200 throws, so the caller keeps the stored policy.
        if (resultPolicy != null && resultPolicy.statusCode != 200) {
            throw new IOException("policy request answered " + resultPolicy.statusCode);
        }
        // A null response skips both status checks and falls through to return null.
        if (resultPolicy != null && resultPolicy.statusCode == 200) {

            // The body must be a JSON array; an object or invalid text throws JSONException here.
            JSONArray response = new JSONArray(resultPolicy.body);

            if (response.length() > 0) {
                // Only the first array element is read, and any further elements are ignored.
                JSONObject policies = response.getJSONObject(0);
                JSONObject activeShieldPolicy = policies.getJSONObject(ACTIVE_SHIELD);
                // getInt and getString throw JSONException when the key is absent, so the
                // interval, both messages read this way and alert_only are required.
                int interval = activeShieldPolicy.getInt(ENFORCEMENT_INTERVAL);

                String repackagedMsg = activeShieldPolicy.getString(REPACKAGED_APP_MESSAGE);

                String malIpMsg = activeShieldPolicy.getString(MALIP_APP_MESSAGE);

                String mitmMsg = null;
                // isNull is true for a missing key and for an explicit JSON null alike, so these
                // two messages stay null instead of failing the fetch.
                if (!activeShieldPolicy.isNull(NETWORK_THREAT_MESSAGE)) {
                    mitmMsg = activeShieldPolicy.getString(NETWORK_THREAT_MESSAGE);
                }

                String integrityMsg = null;
                if (!activeShieldPolicy.isNull(DEVICE_INTEGRITY_MESSAGE)) {
                    integrityMsg = activeShieldPolicy.getString(DEVICE_INTEGRITY_MESSAGE);
                }

                int alertBit = activeShieldPolicy.getInt(ALERT_ONLY);
                // Only the value 1 enables alerting; 0, 2 or any other number leaves shouldAlert
                // false.
                boolean shouldAlert = (alertBit == 1);

                final String ACTION = "action";
                //whitelisted/onlyallowed
                final String WHITE_LISTED = "whitelisted";
                final String ONLY_ALLOWED = "only_allowed";
                String[] sWhiteListedSsid = null;
                String[] sOnlyAllowedSsid = null;
                //wifi action
                JSONObject wifiPolicy = activeShieldPolicy.optJSONObject(ACTIVE_SHIELD_WIFI);
                if (wifiPolicy != null) {
                    // Once wifi is present, its action key is required. The match ignores case,
                    // and any value other than the two names fills neither list.
                    String action = wifiPolicy.getString(ACTION);
                    if (action.equalsIgnoreCase(WHITE_LISTED)) {
                        if (wifiPolicy.has(WHITE_LISTED_SSID)) {
                            String toParse = wifiPolicy.getString(WHITE_LISTED_SSID);
                            if (toParse != null && toParse.length() > 0) {
                                // Example: " home , office " trims to "home , office", splits into
                                // "home " and " office", and each entry is trimmed. An empty
                                // middle entry, as in a,,b, survives as an empty string.
                                String ssids[] = toParse.trim().split(",");
                                sWhiteListedSsid = new String[ssids.length];
                                for (int i = 0; i < ssids.length; i++) {
                                    sWhiteListedSsid[i] = ssids[i].trim();
                                }
                            }
                        }
                    } else if (action.equalsIgnoreCase(ONLY_ALLOWED)) {
                        if (wifiPolicy.has(ONLY_ALLOWED_SSID)) {
                            String toParse = wifiPolicy.getString(ONLY_ALLOWED_SSID);
                            if (toParse != null && toParse.length() > 0) {
                                String ssids[] = toParse.trim().split(",");
                                sOnlyAllowedSsid = new String[ssids.length];
                                for (int i = 0; i < ssids.length; i++) {
                                    sOnlyAllowedSsid[i] = ssids[i].trim();
                                }
                            }
                        }
                    }
                }

                // The only_allowed list is passed to setNotAllowedSsids, and at most one of the
                // two arrays is non-null.
                policy = new ShieldPolicy(shouldAlert);
                policy.setInterval(interval);
                policy.setRepackagedMessage(repackagedMsg);
                policy.setMitmMessage(mitmMsg);
                policy.setDeviceIntegrityMessage(integrityMsg);
                policy.setMalIpMessage(malIpMsg);
                policy.setWhiteListedSsids(sWhiteListedSsid);
                policy.setNotAllowedSsids(sOnlyAllowedSsid);
            }
        }
        return policy;
    }
}
