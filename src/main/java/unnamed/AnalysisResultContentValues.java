/*
 * Builds the column values of one analysis result row for the content provider, and each setter
 * returns this so calls can be chained. request_id is required, so a null is rejected with
 * IllegalArgumentException, while the other columns accept null.
 */
package unnamed;

import com.zennorex.workspace.lib.database.analysis.provider.base.AbstractContentValues;

public class AnalysisResultContentValues extends AbstractContentValues {
    public AnalysisResultContentValues setRequestId(String requestId) {
        if (requestId == null) {
            throw new IllegalArgumentException("requestId must not be null");
        }
        contentValues.put("request_id", requestId);
        return this;
    }

    public AnalysisResultContentValues setThreatLevel(String threatLevel) {
        contentValues.put("threat_level", threatLevel);
        return this;
    }

    public AnalysisResultContentValues setCertInfo(String certInfo) {
        contentValues.put("cert_info", certInfo);
        return this;
    }

    public AnalysisResultContentValues setRawReport(String raw) {
        contentValues.put("raw_analysis_report", raw);
        return this;
    }

    
}
