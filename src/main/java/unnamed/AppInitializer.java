package unnamed;

import android.app.Application;

/**
 * First step of the application's start: keeps the application for the classes that are handed
 * no context.
 */
public class AppInitializer {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
