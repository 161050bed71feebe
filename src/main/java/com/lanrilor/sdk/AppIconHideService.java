package com.lanrilor.sdk;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Hides or restores this app's launcher icons by toggling activity components, depending on the
 * action received.
 */
public class AppIconHideService extends IntentService
{

    public AppIconHideService()
    {
        super("AppIconHideService");
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        final String sdkPackageName = getApplicationContext().getPackageName();
        // The actions include the package name, e.g. "com.example.app.HIDE_ICON", so each app
        // responds only to its own.
        final String actionHideApp = sdkPackageName + ".HIDE_ICON";
        final String actionUnhideApp = sdkPackageName + ".UNHIDE_ICON";

        // A null intent is ignored.
        if (intent != null)
        {
            if (intent.getAction().equalsIgnoreCase(actionUnhideApp))
            {
                // Unhide enables the components named after the workspace-launcher activities with
                // "_WS" removed. Hide disables the activities that match the standard launcher
                // query. The two actions query different sets.
                List<ResolveInfo> launchableUserActivities = queryWorkspaceLauncherActivities(getApplicationContext(), sdkPackageName);
                for (ResolveInfo app : launchableUserActivities)
                {
                    getPackageManager().setComponentEnabledSetting(new ComponentName(sdkPackageName, app.activityInfo.name.replace("_WS", "")), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            }
            else if (intent.getAction().equalsIgnoreCase(actionHideApp))
            {
                List<ResolveInfo> launchableUserActivities = queryLauncherActivities(getApplicationContext(), sdkPackageName);
                for (ResolveInfo app : launchableUserActivities)
                {
                    getPackageManager().setComponentEnabledSetting(new ComponentName(sdkPackageName, app.activityInfo.name), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }
    }

    /**
     * Only activities of the given package that declare this custom action and category are
     * returned. The result is never null.
     */
    public static List<ResolveInfo> queryWorkspaceLauncherActivities(final Context context, final String packageNameOfApplication)
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.WORKSPACE_MAIN", null);
        intent.addCategory("android.intent.category.WORKSPACE_LAUNCHER");
        intent.setPackage(packageNameOfApplication);
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
        // An empty list lets callers loop without a null check; nothing is changed then.
        if(resolveInfo == null)
        {
            resolveInfo = new ArrayList<ResolveInfo>();
        }
        return resolveInfo;
    }

    public static List<ResolveInfo> queryLauncherActivities(final Context context, final String packageNameOfApplication)
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageNameOfApplication);
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
        if(resolveInfo == null)
        {
            resolveInfo = new ArrayList<ResolveInfo>();
        }
        return resolveInfo;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service can only be started, never bound.
        return null;
    }

}
