/*
 * Request states are stored as ordinals, so reordering them changes the meaning of saved rows.
 */
package unnamed;

public enum AppAnalysisRequestStatus {
	SUCCEEDED,
	FAILED,
	PENDING
}
