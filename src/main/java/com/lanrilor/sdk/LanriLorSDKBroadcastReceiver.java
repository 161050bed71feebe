package com.lanrilor.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class LanriLorSDKBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(final Context context, Intent intent)
    {
        Log.v("LanriLorSDK", "onReceive: " + intent.getAction());
        // Any action other than this app's own SDK broadcast is treated as a possible package
        // event.
        if (!intent.getAction().equals(getBroadcastAction(context)))
        {
            handlePackageEvent(context, intent);
        }

        // Derived from the package name, e.g. "com.example.app" gives
        // "com.example.app.LanriLorSDKIntentService", so the app must define that class at its
        // package root.
        String intentServiceName = getIntentServiceClassName(context);
        Log.v("LanriLorSDK", "IntentService class: " + intentServiceName);

        // Marks the intent as coming through the system broadcast path rather than a local one.
        intent.putExtra("is_local_broadcast", false);
        LanriLorSDKBaseIntentService.startTargetService(context, intent, intentServiceName);
    }

    /**
     * Informs the application's IntentService that the AnchorApp has been upgraded.
     * @param context context of the application
     * @param isReplacing whether the app is upgrade-ed or not
     */
    private void sendAnchorAppUpgradedBroadcast(Context context, boolean isReplacing)
    {
        Log.v("LanriLorSDK", "Send broadcast to inform apps about the AnchorApp upgrade. isUpgrade : " + isReplacing);
        // Sent straight to the IntentService, not as a broadcast, so only this app receives it.
        Intent anchorAppIntent = new Intent("com.lanrilor.sdk.INTENT_ANCHORAPP_UPGRADED");
        anchorAppIntent.putExtra("message_type", "anchor_app_upgraded");
        anchorAppIntent.putExtra("is_anchorapp_upgrade", isReplacing);
        String intentServiceName = getIntentServiceClassName(context);
        LanriLorSDKBaseIntentService.startTargetService(context, anchorAppIntent, intentServiceName);
    }

    private String getIntentServiceClassName(Context context)
    {
        return buildIntentServiceClassName(context);
    }

    private static final String getBroadcastAction(Context context)
    {
        // E.g. package "com.example.app" gives "com.example.app.airwatchsdk.BROADCAST".
        return context.getPackageName() + ".airwatchsdk.BROADCAST";
    }

    private static final String buildIntentServiceClassName(Context context)
    {
        return context.getPackageName() + ".LanriLorSDKIntentService";
    }

    /**
     * Checks whether the given package name is one of the LanriLor packages.
     */
    private boolean isLanriLorPackage(String packageName)
    {
        boolean isLanriLorPkg = false;
        // The comparison ignores case, so "COM.LANRILOR.WORKSPACE" also matches.
        for(int i = 0 ;i <LanriLorAppPackages.lanriLorPackages.length ;i++)
        {
            if(packageName.equalsIgnoreCase(LanriLorAppPackages.lanriLorPackages[i]))
            {
                isLanriLorPkg = true;
                break;
            }
        }
        return isLanriLorPkg;
    }

    /**
     * Handles package added/removed intents for LanriLor packages.
     * When the workspace app is uninstalled, the launcher icons it hid are enabled again;
     * when needed the SDK binding is refreshed on a background thread.
     */
    private void handlePackageEvent(final Context context,
                                    Intent intent)
    {
        final String action = intent.getAction();
        boolean packageChanged = false;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action))
        {
            // For package intents the data URI is "package:<name>", and the scheme-specific part
            // is the bare name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            // With no EXTRA_REPLACING the event counts as a plain install or removal, not an
            // upgrade.
            final boolean isUpgrade = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            Log.v("LanriLorSDK", "Inside onReceive for package action intent. Package name : " + packageName + ". Action is : " + action + ". isReplacing : " + isUpgrade);
            if(isLanriLorPackage(packageName))
            {
                if(Intent.ACTION_PACKAGE_REMOVED.equals(action))
                {
                    if(!isUpgrade)
                    {
                        sendAnchorAppUpgradedBroadcast(context,isUpgrade);
                        packageChanged = isUpgrade;
                    }
                    /*
                    * When workspace is uninstalled, the icons of the app's activities
                    * hidden by workspace are enabled again.
                    */
                    if (!isUpgrade && intent.getData().getSchemeSpecificPart().equalsIgnoreCase("com.lanrilor.workspace"))
                    {
                        // Components are re-enabled in this app, not in the removed package.
                        final String sdkPackageName = context.getPackageName();
                        List<ResolveInfo> launchableUserActivities = AppIconHideService.queryWorkspaceLauncherActivities(context, sdkPackageName);
                        for (ResolveInfo app : launchableUserActivities)
                        {
                            // The "_WS" part of the workspace-launcher activity name is removed to
                            // get the component to enable, e.g. "com.example.MainActivity_WS"
                            // becomes "com.example.MainActivity". replace removes every
                            // occurrence, not just a suffix. DONT_KILL_APP keeps this process
                            // alive while the state changes.
                            context.getPackageManager().setComponentEnabledSetting(new ComponentName(sdkPackageName, app.activityInfo.name.replace("_WS", "")), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        }
                    }
                } else
                {
                    // On an install, only a replacement of an existing LanriLor package triggers a
                    // rebind.
                    packageChanged = isUpgrade;
                }

                if(packageChanged)
                {
                    // onReceive runs on the main thread, so reinitializing the SDK binding is done
                    // on a separate thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Log.v("LanriLorSDK", "Refreshing the binding now.");
                                SDKManager.reinitialize(context.getApplicationContext());
                                // Apps are told about the upgrade only after the binding has been
                                // refreshed; if reinitialize throws, no broadcast is sent.
                                sendAnchorAppUpgradedBroadcast(context,isUpgrade);
                            } catch (SdkException e)
                            {
                                Log.e("LanriLorSDK", "Exception while refreshing the binding for action " + action, e);
                            }
                        }
                    }).start();
                }
            }
        }
    }
}
