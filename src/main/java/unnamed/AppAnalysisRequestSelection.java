/*
 * Builds equality filters on package_name and request_status for queries, updates and deletes on
 * the request table. Each method returns the same selection so calls can be chained.
 */
package unnamed;

import com.zennorex.workspace.lib.database.analysis.provider.base.AbstractSelection;

public class AppAnalysisRequestSelection extends AbstractSelection<AppAnalysisRequestSelection> {

    public AppAnalysisRequestSelection wherePackageName(String... value) {
        addEquals("package_name", value);
        return this;
    }
    
    public AppAnalysisRequestSelection whereRequestStatus(AppAnalysisRequestStatus... value) {
    	addEquals("request_status", value);
    	return this;
    }


}
