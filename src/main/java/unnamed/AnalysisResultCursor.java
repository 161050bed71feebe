/*
 * Reads the threat level, certificate info and raw report from an analysis result cursor row. Each
 * getter returns null when its column is null instead of throwing.
 */
package unnamed;

import android.database.Cursor;

import com.zennorex.workspace.lib.database.analysis.provider.base.AbstractCursor;

public class AnalysisResultCursor extends AbstractCursor {

    public AnalysisResultCursor(Cursor cursor) {
        super(cursor);
    }


    /**
     * The threat level.
     */
    public String getThreatLevel() {
        return getStringOrNull("threat_level");
    }

    /**
     * Certificate information. May be null.
     */
    public String getCertInfo() {
        return getStringOrNull("cert_info");
    }

    public String getRawReport() {
        return getStringOrNull("raw_analysis_report");
    }

}
