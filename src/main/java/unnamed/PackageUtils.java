package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennorex.workspace.lib.appmodel.App;

/**
 * Builds the App of an installed package: its label in version (shown as the app's name) and
 * its version name in source (sent as the version).
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /** The installed app, or null when the package isn't installed. */
    public static App getApp(PackageManager packageManager, String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            App app = new App(packageName, info.versionName);
            ApplicationInfo applicationInfo = info.applicationInfo;
            app.setVersion(applicationInfo == null ? packageName
                    : String.valueOf(packageManager.getApplicationLabel(applicationInfo)));
            return app;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The path of the package's APK, or null when it isn't installed. */
    public static String getApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
