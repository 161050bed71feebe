package unnamed;

/**
 * Unchecked failure raised around a server call.
 */
public class ServerException extends RuntimeException {
    public ServerException(String message) {
        super(message);
    }
}
