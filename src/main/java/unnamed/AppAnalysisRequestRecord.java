package unnamed;

/**
 * Read-only view of one stored analysis request.
 */
public interface AppAnalysisRequestRecord {

    /**
     * The app id.
     */
    public String getAppId();

    /**
     * The package name of the app.
     */
    public String getPackageName();

}
