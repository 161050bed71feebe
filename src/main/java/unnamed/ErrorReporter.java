package unnamed;

import android.util.Log;

/**
 * Logs error reports; as the default uncaught exception handler it reports a crash before
 * handing it on to the previous handler.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ErrorReporter";
    private Thread.UncaughtExceptionHandler previous;

    void attach(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous instanceof ErrorReporter ? ((ErrorReporter) previous).previous : previous;
    }

    public static void report(ErrorReport report) {
        Logger.error(TAG, report.toString());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        report(new ErrorReport("Uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(e)));
        if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            e.printStackTrace();
        }
    }
}
