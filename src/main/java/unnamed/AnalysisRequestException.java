package unnamed;

/**
 * Checked failure raised around a server call.
 */
public class AnalysisRequestException extends Exception {
    public AnalysisRequestException(String message) {
        super(message);
    }
}
