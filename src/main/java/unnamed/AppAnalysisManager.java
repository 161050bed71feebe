/*
 * Coordinates app analysis: requests are stored through AppAnalysisRequestDao, and an
 * AnalysisScheduler is kept running only while requests are pending. analyze submits apps and
 * starts the scheduler when the service accepts any of them. updateStatus records a new status and
 * then stops the scheduler once no PENDING rows remain. Both scheduling decisions go through
 * synchronized methods, so a submission and a cancellation cannot interleave.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.zennorex.workspace.lib.analysis.result.AnalysisScheduler;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;

public class AppAnalysisManager {
	private static AppAnalysisManager instance = null;

	private AppAnalysisRequestDao requestStore;
	private AnalysisScheduler scheduler;

	private AppAnalysisManager(Context context, String baseUrl, String udid, String appKey) {
		requestStore = new AppAnalysisRequestDao(context, baseUrl, udid, appKey);
		scheduler = new AnalysisScheduler(context, baseUrl, udid, appKey);
	}
	
	/**
	 * Only the first call's arguments are used, and later calls return the same instance and
	 * ignore theirs. The application context is kept so that no activity is held.
	 */
	public static AppAnalysisManager getInstance(Context context, String baseUrl, String udid, String appKey) {
		if (instance == null) {
			instance = new AppAnalysisManager(context.getApplicationContext(), baseUrl, udid, appKey);
		}
		return instance;
	}

	public void analyze(ArrayList<App> apps) {
		if (apps != null) {
			analyzeAndNotify(apps, true);
		}
	}
	
	public void updateStatus(App app, AppAnalysisRequestStatus status) {
		requestStore.updateStatus(app.getPackageName(), status);
	  	analyzeAndNotify(null, false);
	}

	public synchronized void refresh() {
		if (requestStore.getPendingRequests() == null) {
			scheduler.cancel(); // nothing pending, stop fetching results
		}
	}
	
	private synchronized boolean analyzeAndNotify(ArrayList<App> apps, boolean analyze) {
		boolean more = false;
		
		if (analyze) {
			//do analysis request
			ArrayList<Pair<App, Boolean>> requestResult = requestStore.analyzeApps(apps);
			for (int i=0; i< requestResult.size(); i++) {
				if (requestResult.get(i).second) {
					more = true;
					break;
				}
			}
			
			if (more && !scheduler.isScheduled()) {
				scheduler.schedule();
			}
		} else {
		    refresh();
		}
		
		return more;
	}
	
}
