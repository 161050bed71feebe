package unnamed;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's heartbeat to the workspace heartbeat endpoint: the full security report for
 * on-premise servers, the device id and app key for the others.
 */
public class HeartbeatClient {
    private String baseUrl;

    public HeartbeatClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean sendReport(String udid, float score, String trustLabel, String colorHex, JSONObject threats, ProductType product) throws IOException, JSONException {
        JSONObject report = new JSONObject();
        report.put("udid", udid);
        report.put("score", score);
        report.put("trust_label", trustLabel);
        report.put("color", colorHex);
        report.put("threats", threats);
        report.put("product", product.name());
        return send(report);
    }

    public boolean sendHeartbeat(String udid, String appKey) throws IOException, JSONException {
        JSONObject heartbeat = new JSONObject();
        heartbeat.put("udid", udid);
        heartbeat.put("app_key", appKey);
        heartbeat.put("device", "android");
        return send(heartbeat);
    }

    private boolean send(JSONObject content) throws IOException, JSONException {
        HttpResponse response = ConnectivityHelper.post(baseUrl + "workspace/heartbeat", content.toString(), ConnectivityHelper.contentType);
        return response != null && response.statusCode == 200;
    }
}
