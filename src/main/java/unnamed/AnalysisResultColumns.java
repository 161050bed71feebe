package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Shares its provider authority with the app analysis request table.
 */
public class AnalysisResultColumns implements BaseColumns {
    /** Content URI of the analysis result table */
    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.zennorex.workspace.lib.analysis.shield.provider/analysis_result");

    /** Projection for cursor objects that can be used to create a model */
    public static final String[] PROJECTION = {
            _ID,
            "request_id",
            "threat_level",
            "cert_info",
            "raw_analysis_report",
            "overall_risk",
            "exfiltrate_risk",
            "vulnerability_risk"
    };
}
