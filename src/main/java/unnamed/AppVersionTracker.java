/*
 * Stores the installed app's version code in private preferences and compares it with the live
 * value from the package manager, so callers can tell whether the app was upgraded since the last
 * save. getVersionCode feeds both saveCurrentVersion and hasVersionChanged. The saved value only
 * moves when saveCurrentVersion is called.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionTracker {

    public static void saveCurrentVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "app_version_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", getVersionCode(context));
        editor.apply();
    }

    public static int getSavedVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "app_version_pref", Context.MODE_PRIVATE);
        // -1 means nothing has been saved yet, so any current code above -1 reads as changed on
        // first run; for example, 5 > -1.
        return prefs.getInt("version", -1);
    }

    public static boolean hasVersionChanged(Context context) {
        // The comparison is strictly greater, so an equal or lower code returns false; if the
        // lookup fails, both sides can be -1, which also gives false.
        return getVersionCode(context) > getSavedVersion(context);
    }

    public static int getVersionCode(Context context) {
        // -1 is returned when the package manager can't find this app's own package.
        int version = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("can't find my app ;)");
        }

        return version;
    }

    public static String getVersionName(Context context) {
        // An empty string is returned when the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("can't find my app ;)");
        }

        return version;
    }
}
