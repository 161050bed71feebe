package unnamed;

/**
 * Unchecked failure raised around a server call.
 */
public class AnalysisException extends RuntimeException {
    public AnalysisException(String message) {
        super(message);
    }
}
