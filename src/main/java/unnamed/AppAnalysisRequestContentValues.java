/*
 * Collects the column values for one app analysis request row, used for inserts and updates
 * through the content provider. Each setter returns this for chaining.
 */
package unnamed;

import com.zennorex.workspace.lib.database.analysis.provider.base.AbstractContentValues;

public class AppAnalysisRequestContentValues extends AbstractContentValues {
    public AppAnalysisRequestContentValues setAppId(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("appId must not be null");
        }
        contentValues.put("app_id", appId);
        return this;
    }

    public AppAnalysisRequestContentValues setPackageName(String packageName) {
        contentValues.put("package_name", packageName);
        return this;
    }

    public AppAnalysisRequestContentValues setRequestedTimestamp(Long requestedTimestamp) {
        contentValues.put("requested_timestamp", requestedTimestamp);
        return this;
    }
    
    /**
     * The status is stored as its ordinal (SUCCEEDED 0, FAILED 1, PENDING 2), and null clears the
     * column.
     */
    public AppAnalysisRequestContentValues setRequestStatus(AppAnalysisRequestStatus requestStatus) {
    	contentValues.put("request_status", requestStatus == null ? null : requestStatus.ordinal());
    	return this;
    }
}
