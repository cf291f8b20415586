package startup;

import android.app.Application;

/**
 * Start-up state of the app: XSpaceApp hands over the application in init() and calls start()
 * once its start-up begins; isAppInitialized() tells other parts (the move notifications) whether
 * that has happened in this process.
 */
public final class AppInitializer {
    private static Application application;
    private static volatile boolean initialized;

    private AppInitializer() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void start() {
        if (application == null) {
            throw new IllegalStateException("AppInitializer.init was not called");
        }
        initialized = true;
    }

    public static boolean isAppInitialized() {
        return initialized;
    }
}
