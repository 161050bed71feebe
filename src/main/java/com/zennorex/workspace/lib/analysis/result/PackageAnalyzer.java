/*
 * Polls the remote server for results of pending app analysis requests and records the outcomes
 * locally. analyzeAll passes each pending package to analyzePackage. analyzePackage skips packages
 * that already have a stored result, asks ThreatLevelClient for a threat level, and saves a LOW to
 * CRITICAL result through AnalysisResultStore. It marks the request succeeded or failed through
 * AppAnalysisManager. A success also sends a broadcast limited to this app's own package.
 */
package com.zennorex.workspace.lib.analysis.result;

import android.content.Context;
import android.content.Intent;

import com.zennorex.workspace.lib.appmodel.App;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

import unnamed.AnalysisException;
import unnamed.AppAnalysisManager;
import unnamed.AppAnalysisRequestDao;
import unnamed.AppAnalysisRequestStatus;
import unnamed.Logger;
import unnamed.ThreatAnalysisResult;
import unnamed.ThreatLevel;
import unnamed.ThreatLevelClient;

/**
 * This class checks pending analysis requests for their results at the remote server
 */
public class PackageAnalyzer {

	private static final String TAG = PackageAnalyzer.class.getSimpleName();
	AppAnalysisManager statusUpdater;
	AnalysisResultStore resultStore;
	AppAnalysisRequestDao pendingStore;
	ThreatLevelClient remoteAnalyzer;
	Context context;
	String deviceUuid;
	String serverAddress;
	String userId;

	public PackageAnalyzer(Context ctx, String rootServerAddress, String devicedUuid,String user) {
		context = ctx;
		serverAddress = rootServerAddress;
		deviceUuid = devicedUuid;
		userId = user;
		pendingStore = new AppAnalysisRequestDao(ctx, rootServerAddress, devicedUuid, user);
		statusUpdater =
				AppAnalysisManager.getInstance(ctx, rootServerAddress, devicedUuid, user);
		resultStore = new AnalysisResultStore(ctx);
		remoteAnalyzer = new ThreatLevelClient("YOUR_API_KEY", rootServerAddress,
				deviceUuid);
	}

	/**
	 * Returns true when a result was saved and marked succeeded, and also on the early failure
	 * path for a remote id equal to the package name; every other path, including a caught
	 * exception, returns false.
	 */
	public boolean analyzePackage(String packageName) {
		boolean isAnalyzed = false;
		try {
			String[] remoteIdAndTimestamp = pendingStore.getRequestInfo(packageName);
			if (remoteIdAndTimestamp != null) {
				long localRequestId = pendingStore.getRequestId(packageName);
				ThreatAnalysisResult analysisResult = resultStore.loadResult(localRequestId);
				if (analysisResult == null) {
					// A remote id equal to the package name, ignoring case, marks the request
					// failed without contacting the server.
					if (remoteIdAndTimestamp[0].equalsIgnoreCase(packageName)) {
						App app = new App(packageName, "12");
						statusUpdater.updateStatus(app, AppAnalysisRequestStatus.FAILED);
						return true;
					}
					analysisResult = remoteAnalyzer.getThreatLevel(remoteIdAndTimestamp[0]);
					if (!analysisResult.isFailed()) {
						ThreatLevel threatLevel = analysisResult.getThreatLevel();
						if (threatLevel == ThreatLevel.LOW || threatLevel == ThreatLevel.MEDIUM ||
								threatLevel == ThreatLevel.HIGH ||
								threatLevel == ThreatLevel.CRITICAL) {
							if (localRequestId != -1) {
								resultStore.saveResult(localRequestId, analysisResult);
							}
							App app = new App(packageName, "12");
							statusUpdater.updateStatus(app, AppAnalysisRequestStatus.SUCCEEDED);
							sendAnalysisFinishedBroadcast(packageName);
							isAnalyzed = true;
						} else if (remoteIdAndTimestamp[1] != null) {
							long timeElapsed =
									System.currentTimeMillis() - Long.parseLong(remoteIdAndTimestamp[1]);
							// Any other threat level keeps the request pending until 20 * 60 *
							// 1000 = 1,200,000 ms (twenty minutes) after the stored timestamp, and
							// then fails it.
							if ((timeElapsed) >= 20 * 60 * 1000) {
								statusUpdater.updateStatus(new App(packageName),
										AppAnalysisRequestStatus.FAILED);
								Logger.i(TAG, "unable to get analysis result ---> Failing it");
							}
						}
					} else {
						App app = new App(packageName, "12");
						statusUpdater.updateStatus(app, AppAnalysisRequestStatus.FAILED);
					}
				}
			}
		} catch (JSONException | IOException | AnalysisException e) {
			// JSON, I/O and analysis errors are only logged, and this method makes no further
			// status change after them.
			Logger.i(TAG, "", e);
		}
		return isAnalyzed;
	}

	public void analyzeAll() {
		HashMap<String, String> pendingRequests = pendingStore.getPendingRequests();
		if (pendingRequests != null) {
			for (String packageName : pendingRequests.keySet()) {
				analyzePackage(packageName);
			}
		} else {
			// refresh runs only when getPendingRequests returns null, not when it returns an empty
			// map.
			statusUpdater.refresh();
		}

	}

	public void sendAnalysisFinishedBroadcast(String packageName) {
		Intent broadcastIntent = new Intent("com.zennorex.workspace.lib.ANALYSIS_FINISHED");
		broadcastIntent.setPackage(context.getPackageName());
		broadcastIntent.putExtra("analyzed_package_name", packageName);
		context.sendBroadcast(broadcastIntent);
	}
}
