package unnamed;

import android.app.Application;

/**
 * Sets up error reporting for the process: reports go to the log, and crashes are reported
 * before the previous handler sees them.
 */
public class ErrorSetup {
    public static void init(Application application, ErrorReporter reporter) {
        reporter.attach(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(reporter);
    }
}
