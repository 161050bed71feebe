/*
 * Fetches one app's threat level from the analysis service and wraps it in a ThreatAnalysisResult.
 * The request hash depends only on the secret and the udid, so it is computed once in the
 * constructor and reused for every lookup.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreatLevelClient {
	private String baseUrl;
	private String udid;
	private String hash;
	private String secret;
    

	public ThreatLevelClient(String secret, String baseUrl, String udid) {
		this.baseUrl = baseUrl;
		this.udid = udid;
		this.hash = ConnectivityHelper.createHash(secret + udid + "analyze_level");
		this.secret = secret;
	}


	/**
	 * No response, or a status other than exactly "success", gives UNKNOWN with status Pending. A
	 * reply carrying an error key is marked Failed whichever branch ran. A success reply must
	 * contain threat, html and cert_info, or getString throws JSONException.
	 */
	public ThreatAnalysisResult getThreatLevel(String appId) throws IOException, JSONException {
		ThreatAnalysisResult threatResult = null;
		
		String url = String.format(baseUrl + "mdm/analyze_level?udid=%s&hash=%s&device=android&appid=%s", udid, hash, appId);
		Logger.debug("AppThreat", "checking threat level for id " + appId);
		
		JSONObject json = null;
		
		HttpResponse serverResponse = ConnectivityHelper.get(url);

		if (serverResponse != null && serverResponse.body != null) {
			json = new JSONObject(serverResponse.body);
			String status = json.getString("status");
			if (status.equals("success")) {
				String threat = json.getString("threat");
				String html = json.getString("html");
				String certInfo = json.getString("cert_info");

				threatResult = new ThreatAnalysisResult(ThreatAnalysisResult.parseThreatLevel(threat));
				threatResult.setStatus("Success");
				threatResult.setReport(html);
				// A cert_info holding the text "null" is treated as absent, leaving certInfo null.
				if (certInfo != null && !certInfo.equals("null")){
					threatResult.setCertInfo(certInfo);
				}
				
				threatResult.setFailed(false);
				Logger.debug("AppThreat", "Threat level for id " + appId + " is " + threat);
			} else {
				threatResult = new ThreatAnalysisResult(ThreatLevel.UNKNOWN);
				threatResult.setStatus("Pending");
				threatResult.setFailed(false);
				Logger.debug("AppThreat", "Threat level for id " + appId + " is pending");
			}
			
			if (json.has("error")) {
				threatResult.setFailed(true);
				threatResult.setStatus("Failed");
				Logger.debug("AppThreat", "Threat level for id " + appId + " failed");
			}
		} else {
			threatResult = new ThreatAnalysisResult(ThreatLevel.UNKNOWN);
			threatResult.setStatus("Pending");
			threatResult.setFailed(false);
			Logger.debug("AppThreat", "Threat level for id " + appId + " failed");
		}
		
		return threatResult;
	}
}
