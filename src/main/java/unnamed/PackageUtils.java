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
            return getApp(packageManager, packageManager.getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The App of a package the package manager has already described. */
    public static App getApp(PackageManager packageManager, PackageInfo info) {
        App app = new App(info.packageName, info.versionName);
        ApplicationInfo applicationInfo = info.applicationInfo;
        app.setVersion(applicationInfo == null ? info.packageName
                : String.valueOf(packageManager.getApplicationLabel(applicationInfo)));
        return app;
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
