package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public class AppAnalysisRequestColumns implements BaseColumns {
    /** Content URI of the app analysis request table */
    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.zennorex.workspace.lib.analysis.shield.provider/app_analysis_request");

    /** Projection for cursor objects that can be used to create a model */
    public static final String[] PROJECTION = {
            _ID,
            "app_id",
            "package_name",
            "requested_timestamp",
            "request_status"
    };

    /**
     * Returns true if the projection is null or names at least one of
     * app_id, package_name, requested_timestamp or request_status.
     */
    public static boolean isValidProjection(String[] projection) {
        // Matching uses contains, so qualified names such as "app_analysis_request.app_id" are
        // accepted. A projection holding only _ID is rejected. Every element must be non-null.
        if (projection != null) {
            for (String s : projection) {
                if (s.equals("app_id") || s.contains(".app_id"))
                    return true;
                if (s.equals("package_name") || s.contains(".package_name"))
                    return true;
                if (s.equals("requested_timestamp") || s.contains(".requested_timestamp"))
                    return true;
                if (s.equals("request_status") || s.contains(".request_status"))
                    return true;
            }
            return false;
        }
        return true;
    }
}
