package unnamed;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * First step of the application's start: a debuggable build gets its log back on.
 */
public class AppInitializer {
    public static void init(Application application) {
        if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Logger.setEnabled(true);
        }
    }
}
