package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One error worth reporting: its message and the time it was made.
 */
public class ErrorReport {
    private final String message;
    private final long time = System.currentTimeMillis();

    public ErrorReport(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time)) + " " + message;
    }
}
