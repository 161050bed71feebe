package unnamed;

/**
 * Unchecked failure raised around a server call.
 */
public class NetworkException extends RuntimeException {
    public NetworkException(String message) {
        super(message);
    }
}
