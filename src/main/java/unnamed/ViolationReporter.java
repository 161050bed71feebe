/*
 * Sends a violation event to the server and reports whether it was saved. reportViolation
 * registers the device first when needed, then uses either the on-premise format or the legacy
 * one. Both formats post JSON to the same path and succeed only when the reply's status is "saved"
 * in any letter case. A missing body gives false, and a non-JSON body throws JSONException.
 */
package unnamed;

import android.content.Context;

import com.zennorex.active.shield.setup.ServerRegistrationManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ViolationReporter {
    private String baseUrl;
    private String udid;
    ServerRegistrationManager setup;

    public ViolationReporter(Context context, String baseUrl, String udid) {
        this.baseUrl = baseUrl;
        this.udid = udid;
        this.setup = new ServerRegistrationManager(context);
    }

    /**
     * Runs before isOnPremise is consulted, so the device is registered before any report is sent.
     */
    private void ensureSetup() throws IOException, JSONException {
        if (!setup.isRegistered())
            setup.register(false);
    }

    /**
     * IOException and JSONException can come from registration as well as from posting.
     */
    public boolean reportViolation(ViolationEventType eventType, String message, String wifiSsid, Date date, boolean updateLocation, double latitude, double longitude) throws IOException, JSONException {
        ensureSetup();
        return setup.isOnPremise()
                ? postViolation(eventType, message, wifiSsid, date, updateLocation, latitude, longitude)
                : postLegacyViolation(eventType, message, date, updateLocation, latitude, longitude);
    }

    /**
     * In the legacy format the data object is sent as a string beside udid, hash and device
     * fields, and the SSID and location arguments are not sent.
     */
    private boolean postLegacyViolation(ViolationEventType eventType, String message, Date date, boolean updateLocation, double latitude, double longitude) throws IOException, JSONException {
        final String secret = "YOUR_HASH_SECRET";
        boolean result = false;
        String hash = ConnectivityHelper.createHash(secret + udid + "add_violation_alert");
        String url = baseUrl + "workspace/add_violation_alert";

        // The time is formatted in UTC with a literal Z appended, then URL-encoded, so its colons
        // go out as %3A. The message is URL-encoded too, with spaces becoming +.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedString = format.format(date);

        JSONObject requestData = new JSONObject();
        requestData.put("violation_type", eventType.getEventName());
        requestData.put("time_stamp", URLEncoder.encode(formattedString + "Z", "UTF-8"));
        requestData.put("message", URLEncoder.encode(message, "UTF-8"));
        requestData.put("extras", "");

        JSONObject jsonContent = new JSONObject();
        jsonContent.put("data", requestData.toString());
        jsonContent.put("udid", udid);
        jsonContent.put("hash", hash);
        jsonContent.put("device", "android");

        HttpResponse response = ConnectivityHelper.post(url, jsonContent.toString(), ConnectivityHelper.contentType);
        if (response != null && response.body != null) {
            Logger.debug("SendViolationEvent", response.body);
            JSONObject jsonResponse = new JSONObject(response.body);
            if (jsonResponse.has("status")) {
                String status = jsonResponse.getString("status");
                if (status.equalsIgnoreCase("saved")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * In the on-premise format no hash is sent, the udid moves inside the data object, and the
     * data string is posted under an empty key.
     */
    private boolean postViolation(ViolationEventType eventType, String message, String wifiSsid, Date date, boolean updateLocation, double latitude, double longitude) throws IOException, JSONException {
        boolean result = false;
        String url = baseUrl + "workspace/add_violation_alert";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedString = format.format(date);

        JSONObject requestData = new JSONObject();
        requestData.put("violation_type", URLEncoder.encode(eventType.getEventName(), "UTF-8"));
        requestData.put("time_stamp", URLEncoder.encode(formattedString + "Z", "UTF-8"));
        requestData.put("message", URLEncoder.encode(message, "UTF-8"));
        // Only network violations carry extras, as a JSON string holding the Wi-Fi SSID. Other
        // event types send an empty string.
        requestData.put("extras",
                ViolationEventType.WR2NetworkViolationEvent.equals(eventType)
                        ? new JSONObject().put("WR2NetworkViolationEventDictWifiSSID", wifiSsid).toString()
                        : "");
        requestData.put("udid", udid);
        // Location is added as "latitude,longitude" only when requested, so 52.5 and 13.4 give
        // "52.5,13.4".
        if (updateLocation) {
            requestData.put("event_location", String.valueOf(latitude) + "," + String.valueOf(longitude));
        }

        JSONObject jsonContent = new JSONObject();
        jsonContent.put("", requestData.toString());

        HttpResponse response = ConnectivityHelper.post(url, jsonContent.toString(), ConnectivityHelper.contentType);
        if (response != null && response.body != null) {
            Logger.debug("SendViolationEvent", response.body);
            JSONObject jsonResponse = new JSONObject(response.body);
            if (jsonResponse.has("status")) {
                String status = jsonResponse.getString("status");
                if (status.equalsIgnoreCase("saved")) {
                    result = true;
                }
            }
        }
        return result;
    }
}
