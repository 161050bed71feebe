package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs error reports and keeps them in the app's file error_reports.log; as the default uncaught
 * exception handler it reports a crash before handing it on to the previous handler.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ErrorReporter";
    private static File reportFile;
    private Thread.UncaughtExceptionHandler previous;

    void attach(Context context, Thread.UncaughtExceptionHandler previous) {
        reportFile = new File(context.getFilesDir(), "error_reports.log");
        this.previous = previous instanceof ErrorReporter ? ((ErrorReporter) previous).previous : previous;
    }

    public static synchronized void report(ErrorReport report) {
        Logger.error(TAG, report.toString());
        if (reportFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(reportFile, true)) {
            writer.write(report + "\n");
        } catch (IOException e) {
            Logger.error(TAG, "unable to keep the error report", e);
        }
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
