/*
 * Builds a request_id equality filter for analysis result queries, returning itself so conditions
 * can be chained.
 */
package unnamed;

import com.zennorex.workspace.lib.database.analysis.provider.base.AbstractSelection;

public class AnalysisResultSelection extends AbstractSelection<AnalysisResultSelection> {

	public AnalysisResultSelection whereRequestId(String... value) {
        addEquals("request_id", value);
        return this;
    }

}
