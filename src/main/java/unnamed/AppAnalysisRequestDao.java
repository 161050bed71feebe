/*
 * Stores and reads per-package analysis requests through the content provider, and submits new
 * ones to the bulk analysis service. analyzeApps drops apps that already have a request, sends the
 * rest in one call, and inserts a row for each package the service accepted. The other methods
 * query, update or delete rows matched by package name. Several lookups count a row as present
 * only when the first match has a package name and a non-empty app id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.zennorex.workspace.lib.appmodel.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class AppAnalysisRequestDao {
	private static final String logTag = AppAnalysisRequestDao.class.getSimpleName();

	private Context context;
	private BulkAnalysisClient client;
	
	public AppAnalysisRequestDao(Context context) {
		this.context = context;
	}
	
	/**
	 * analyzeApps needs the client, and only this constructor creates it.
	 */
	public AppAnalysisRequestDao(Context context, String baseUrl, String udid, String appKey) {
		this.context = context;
		client = new BulkAnalysisClient(baseUrl, udid, appKey, "YOUR_HASH_SECRET");
	}
	
	/**
	 * Changes the caller's list in place: nulls and packages that already have a request are
	 * removed, so afterwards the list holds only what was sent. Returns one pair per remaining
	 * app, giving whether the service accepted it.
	 */
	public ArrayList<Pair<App, Boolean>> analyzeApps(ArrayList<App> apps) {
		
		Iterator<App> i = apps.iterator();
		
		while (i.hasNext()) {
			App a = i.next();
			if (a == null) {
				i.remove();
			} else if (hasRequest(a.getPackageName())) {
				i.remove();
			}
		}
		
		ArrayList<Pair<App, Boolean>> result = new ArrayList<Pair<App,Boolean>>();
		
		if (!apps.isEmpty()) {
			HashMap<String, BulkAnalysisResult> appResults = null;
			// Any service error is logged and leaves appResults null, which marks every app as not
			// accepted and inserts nothing.
			try {
				appResults = client.requestBulkAnalysis(apps);
			} catch (AnalysisRequestException | JSONException | IOException e) {
				Logger.error(logTag, "", e);
			}
			
			for (int j=0; j < apps.size(); j++) {
				if (appResults == null) {
					result.add(new Pair<App, Boolean>(apps.get(j), false));
				} else {
					// The lookup is keyed by package name, matching the bundle_id that the service
					// echoes back.
					BulkAnalysisResult br = appResults.get(apps.get(j).getPackageName());
					result.add(new Pair<App, Boolean>(apps.get(j), br.success));
					
					// hasRequest is checked again here, so a package listed twice is inserted only
					// once.
					if (br.success && !hasRequest(apps.get(j).getPackageName())) {
						AppAnalysisRequestContentValues cv = new AppAnalysisRequestContentValues();
						cv.setAppId(br.appId);
						cv.setPackageName(apps.get(j).getPackageName());
						cv.setRequestedTimestamp(System.currentTimeMillis());
						// The client sets appId to the package name for an "Invalid package name"
						// reply. Such rows are stored as FAILED instead of PENDING, so
						// getPendingRequests does not count them.
						if (br.appId.equals(apps.get(j).getPackageName())) {
							cv.setRequestStatus(AppAnalysisRequestStatus.FAILED);
						} else {
							cv.setRequestStatus(AppAnalysisRequestStatus.PENDING);
						}
						context.getContentResolver().insert(AppAnalysisRequestColumns.CONTENT_URI, cv.getValues());
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Sets the status on every row for the package. Nothing is inserted when no row exists.
	 */
	public void updateStatus(final String packageName, final AppAnalysisRequestStatus status) {
		AppAnalysisRequestSelection selection = new AppAnalysisRequestSelection();
		selection.wherePackageName(packageName);
		
		AppAnalysisRequestContentValues values = new AppAnalysisRequestContentValues();
		values.setRequestStatus(status);
		
		context.getContentResolver().update(
				AppAnalysisRequestColumns.CONTENT_URI,
				values.getValues(), 
				selection.getSelection(),
				selection.getSelectionArgs());
	}
	
	/**
	 * Returns null when the query gives no cursor. Otherwise it returns a two-element array of app
	 * id and requested timestamp, both null when no row matches. Only the first row is read, and
	 * an empty timestamp column becomes the text "null".
	 */
	public String[] getRequestInfo(String packageName) {
		String[] projection = { 
				AppAnalysisRequestColumns._ID, 
				"package_name",
				"app_id",
				"requested_timestamp",
				};
		AppAnalysisRequestSelection selection = new AppAnalysisRequestSelection();
		selection.wherePackageName(packageName);
		
		Cursor c = context.getContentResolver().query(
				AppAnalysisRequestColumns.CONTENT_URI, 
				projection, 
				selection.getSelection(),
				selection.getSelectionArgs(),
				null);
		
		String[] result = null;
		
		if (c != null) {
			result = new String[2]; //first entry is app id
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				AppAnalysisRequestCursor request = new AppAnalysisRequestCursor(c);
				
				if (request.getPackageName() != null && request.getAppId().length() > 0) {
					result[0] = request.getAppId();
				}
				result[1] = String.valueOf(request.getRequestedTimestamp());
			}
			
			c.close();	//be sure to close it!
		}
		
		return result;
		
	}
	
	/**
	 * Returns the _id of the first row for the package, or -1 when there is no row or that row
	 * lacks a package name or has an empty app id.
	 */
	public long getRequestId(String packageName) {
		long result = -1;
		
		String[] projection = { 
				AppAnalysisRequestColumns._ID, 
				"package_name",
				"app_id"};
		AppAnalysisRequestSelection selection = new AppAnalysisRequestSelection();
		selection.wherePackageName(packageName);
		
		Cursor c = context.getContentResolver().query(
				AppAnalysisRequestColumns.CONTENT_URI, 
				projection, 
				selection.getSelection(),
				selection.getSelectionArgs(),
				null);
		
		if (c != null) {
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				AppAnalysisRequestCursor request = new AppAnalysisRequestCursor(c);
				
				if (request.getPackageName() != null && request.getAppId().length() > 0) {
					result = request.getId();
				}
			}
			
			c.close();	//be sure to close it!
		}
		
		return result;
	}
	
	/**
	 * True only when the first matching row has a package name and a non-empty app id. analyzeApps
	 * uses it both to filter apps and to avoid duplicate inserts.
	 */
	public boolean hasRequest(String packageName) {
		boolean request = false;
		
		String[] projection = { 
				"package_name",
				"app_id"};
		AppAnalysisRequestSelection selection = new AppAnalysisRequestSelection();
		selection.wherePackageName(packageName);
		
		Cursor c = context.getContentResolver().query(
				AppAnalysisRequestColumns.CONTENT_URI,
				projection, 
				selection.getSelection(),
				selection.getSelectionArgs(),
				null);
		
		if (c != null) {
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				AppAnalysisRequestRecord rec = new AppAnalysisRequestCursor(c);
				if (rec.getPackageName() != null && rec.getAppId().length() > 0) {
					request = true;
				}
			}
			
			c.close();
		}
		
		return request;
	}
	
	/**
	 * Maps package name to app id for every PENDING row. It returns null instead of an empty map
	 * when nothing is pending, which AppAnalysisManager.refresh relies on to cancel the scheduler.
	 * When a package name appears more than once, the last row's app id wins.
	 */
	public HashMap<String, String> getPendingRequests() {
		HashMap<String, String> pending = null;
		
		AppAnalysisRequestSelection selection = new AppAnalysisRequestSelection();
		selection.whereRequestStatus(AppAnalysisRequestStatus.PENDING);
		
		Cursor c = context.getContentResolver().query(
				AppAnalysisRequestColumns.CONTENT_URI,
				AppAnalysisRequestColumns.PROJECTION, 
				selection.getSelection(),
				selection.getSelectionArgs(),
				null);
		
		if (c != null) {
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				pending = new HashMap<String, String>();
				while(!c.isAfterLast()) {
					AppAnalysisRequestRecord rec = new AppAnalysisRequestCursor(c);
					
					pending.put(rec.getPackageName(), rec.getAppId());

					c.moveToNext();
				}
			}
			
			c.close();
		}
		
		return pending;
	}
	
	/**
	 * Removes every row whose package_name matches.
	 */
	public void deleteRequest(String packageName) {
		AppAnalysisRequestSelection selection = new AppAnalysisRequestSelection();
		selection.wherePackageName(packageName);
		context.getContentResolver().delete(AppAnalysisRequestColumns.CONTENT_URI, 
				selection.getSelection(),
				selection.getSelectionArgs());
	}
}
