package unnamed;

/**
 * Checked failure raised around a server call.
 */
public class DatabaseUpdateException extends Exception {
    public DatabaseUpdateException(String message) {
        super(message);
    }
}
