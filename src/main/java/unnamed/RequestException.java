package unnamed;

/**
 * Checked failure raised around a server call.
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
