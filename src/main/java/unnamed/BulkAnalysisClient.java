/*
 * Submits a batch of apps to the bulk analysis endpoint and turns the reply into one outcome per
 * package name. The request is authenticated by a hash of the secret, the udid and the action
 * name, carried in the query string.
 */
package unnamed;

import com.zennorex.workspace.lib.appmodel.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkAnalysisClient {
	private String baseUrl;
	private String udid;
	private String appKey;
	private String hashKey;
	
	public BulkAnalysisClient(String baseUrl, String udid, String appKey, String secret) {
		this.baseUrl = baseUrl;
		this.udid = udid;
		this.appKey = appKey;
		this.hashKey = secret;
	}
	
	/**
	 * Every app is checked for a package name and source before anything is sent, so one bad entry
	 * fails the whole batch. Returns null when no response body arrives, and otherwise a map keyed
	 * by each reply's bundle_id.
	 */
	public HashMap<String, BulkAnalysisResult> requestBulkAnalysis(ArrayList<App> apps) throws IOException, JSONException, AnalysisRequestException {
		HashMap<String, BulkAnalysisResult> result = null;
		
		//create hash
		String hash = ConnectivityHelper.createHash(hashKey + udid + "app_analyze_bulk");
		String url = String.format(baseUrl + "workspace/app_analyze_bulk?udid=%s&hash=%s&device=android&format=json", udid, hash);
		
		for (int i=0; i < apps.size(); i++) {
			if (apps.get(i).getPackageName() == null || apps.get(i).getSource() == null) {
				throw new AnalysisRequestException("package/version should not be null!");
			}
		}
		
		JSONArray appsData = new JSONArray();
		for (int i = 0; i < apps.size(); i++) {
			JSONObject j = new JSONObject();
			j.put("BundleID", apps.get(i).getPackageName());
			j.put("Version", apps.get(i).getSource());
			appsData.put(j);
		}
		
		Logger.debug("AppAnalysisRequest", "sending analysis request ... " + appsData.toString());
		
		JSONObject jsonContent = new JSONObject();
		// The array is sent as a JSON string inside the data field, not as a nested array.
		jsonContent.put("data", appsData.toString());
		
		HttpResponse serverResponse = ConnectivityHelper.post(url, jsonContent.toString(), ConnectivityHelper.contentType);
		
		if (serverResponse != null && serverResponse.body != null) {
			Logger.debug("AppAnalysisRequest", serverResponse.body);
			JSONArray response = new JSONArray(serverResponse.body);
			result = new HashMap<String, BulkAnalysisResult>();
			for (int i=0; i < response.length(); i++) {
				BulkAnalysisResult bulkResult = new BulkAnalysisResult(this);
				JSONObject jsonObj = response.getJSONObject(i);
				
				String status = jsonObj.getString("status");
				String bundleId = jsonObj.getString("bundle_id");
				
				// An "Invalid package name" reply still counts as success, with the bundle id as
				// app id and version "0". For example, a reply for pkg.a stores appId pkg.a, which
				// the DAO then saves as FAILED. Any other status marks the package unsuccessful.
				if (status.equalsIgnoreCase("success")) {
					String appId = jsonObj.getString("appid");
					String version = jsonObj.getString("version");
					bulkResult.success = true;
					bulkResult.appId = appId;
					bulkResult.version = version;
				} else if (status.equalsIgnoreCase("Invalid package name")) {
					bulkResult.success = true;
					bulkResult.appId = bundleId;
					bulkResult.version = "0";
				} else {
					bulkResult.success = false;
				}
				
				result.put(bundleId, bulkResult);
			}
		} 
		
		return result;
	}

}
