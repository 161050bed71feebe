/*
 * Outcome for one package in a bulk request, which defaults to unsuccessful with no app id or
 * version.
 */
package unnamed;

public class BulkAnalysisResult {
	final BulkAnalysisClient owner;
	public boolean success;
	public String appId;
	public String version;

	public BulkAnalysisResult(BulkAnalysisClient owner) {
		this.owner = owner;
		success = false;
		appId = null;
		version = null;
	}
}
