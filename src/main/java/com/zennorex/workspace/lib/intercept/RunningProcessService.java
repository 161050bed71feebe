package com.zennorex.workspace.lib.intercept;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import com.zennorex.workspace.lib.Session;
import unnamed.Logger;

/**
 * Polls for the foreground app about every 100 ms on a background thread while the screen is on.
 * Each change of foreground package is broadcast to this app's own receivers.
 */
public class RunningProcessService extends Service {
    ActivityManager activityManager;
    Handler mainHandler;
    DetectionHandler detectionHandler;
    String homePackage;
    BroadcastReceiver screenReceiver;
    Runnable pollRunnable;
    String currentPackage = "";
    boolean screenOn = true;
    boolean active = false;

    @Override
    public void onCreate() {
        Logger.debug("RunningProcessService", "starting foreground app detector ... ");
        // Polling runs on this thread's looper, so pollRunnable and the fields it writes are used
        // off the main thread.
        HandlerThread thread = new HandlerThread("RunningProcessServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolved once at creation, so a home app chosen later is not seen until the service is
        // created again.
        ResolveInfo resolveInfo = getApplicationContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        homePackage = resolveInfo.activityInfo.packageName;

        mainHandler = new Handler(getMainLooper());
        activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        looper = thread.getLooper();

        detectionHandler = new DetectionHandler(this, looper);

        // Screen broadcasts gate the poll loop. Screen on restarts it. Screen off lets it lapse,
        // because DetectionHandler stops re-posting once screenOn is false.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Logger.debug("RunningProcessService", "screen is on");
                    screenOn = true;
                    active = true;
                    Message message = detectionHandler.obtainMessage();
                    detectionHandler.sendMessage(message);
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Logger.debug("RunningProcessService", "screen is off");
                    screenOn = false;
                    active = false;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);

        // Each run queues the next one through detectionHandler at the end, so the loop lasts
        // until screenOn is false. On API 23 and above no branch matches, so nothing is reported
        // but polling still continues.
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ActivityManager.RecentTaskInfo> list;
                    list = activityManager.getRecentTasks(1, ActivityManager.RECENT_WITH_EXCLUDED);
                    Intent baseIntent = list.get(0).baseIntent;
                    ComponentName component = baseIntent.getComponent();
                    String packageName = component.getPackageName();
                    // This app's own package is ignored and currentPackage is kept. Returning from
                    // this app to the same app as before therefore reports nothing.
                    if (!packageName.equals(getApplicationContext().getPackageName()) && !packageName.equals(currentPackage)) {
                        currentPackage = packageName;
                        Session.getInstance().setForegroundPackage(currentPackage);
                        Set<String> categories = baseIntent.getCategories();
                        String[] categoriesArray = null;
                        if (categories != null) {
                            categoriesArray = new String[categories.size()];
                            categories.toArray(categoriesArray);
                        }
                        reportForegroundApp(packageName, null, null, null, -1);
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    Field processStateField = null;
                    try {
                        // This reads a non-public field by reflection. If the field is missing it
                        // stays null, every getInt call fails, and every process is skipped.
                        processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                    } catch (Exception ignored) {
                    }
                    List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                    ActivityManager.RunningAppProcessInfo result = null;
                    for (ActivityManager.RunningAppProcessInfo proc : procList) {
                        if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && proc.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                            Integer procState = null;
                            try {
                                procState = processStateField.getInt(proc);
                            } catch (Exception ignored) {

                            }
                            // 2 is PROCESS_STATE_TOP
                            if (procState != null && procState == 2) {
                                result = proc;
                                break;
                            }
                        }
                    }
                    // Stays empty when no top process is found, and that empty value is then
                    // handled like any other package.
                    String packageName = "";
                    if (result != null && result.pkgList != null && result.pkgList.length > 0) {
                        packageName = result.pkgList[0];
                    }
                    if (!packageName.equals(getApplicationContext().getPackageName()) && !packageName.equals(currentPackage)) {
                        currentPackage = packageName;
                        Session.getInstance().setForegroundPackage(currentPackage);
                        reportForegroundApp(packageName, null, null, null, -1);
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String packageName = ProcessFinder.findForegroundPackage();
                    // A null result from the /proc scan is not stored, so the previous package
                    // stays current.
                    if (packageName != null && !packageName.equals(currentPackage)) {
                        currentPackage = packageName;
                        Session.getInstance().setForegroundPackage(currentPackage);
                        reportForegroundApp(packageName, null, null, null, -1);
                    }
                }
                Message message = detectionHandler.obtainMessage();
                detectionHandler.sendMessage(message);
            }
        };
    }

    /**
     * Home-screen packages are not broadcast, although the caller has already updated
     * currentPackage. The 800 ms delay runs on the main thread. Callers in this class always pass
     * null extras and flag -1.
     */
    public void reportForegroundApp(final String packageName, final String action, final String[] categories, final String activity, final int flag) {
        if (!isHomePackage(packageName)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.zennorex.workspace.app_launch");
                    intent.putExtra("package", packageName);
                    intent.putExtra("source", getApplicationContext().getPackageName());
                    intent.putExtra("action", action);
                    intent.putExtra("category", categories);
                    intent.putExtra("activity", activity);
                    intent.putExtra("flag", flag);
                    intent.setPackage(getApplicationContext().getPackageName());
                    getApplicationContext().sendBroadcast(intent);
                    Logger.debug("RunningProcessService", "detection finished -> " + packageName);
                }
            }, 800);
        }
    }

    public boolean isHomePackage(String packageName) {
        return homePackage.equals(packageName);
    }

    private Looper looper;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // active is set only by the screen-on broadcast, and until then each start command queues
        // a poll. START_STICKY asks the system to recreate the service after it is killed.
        if (!active) {
            Message message = detectionHandler.obtainMessage();
            detectionHandler.sendMessage(message);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.debug("RunningProcessService", "running process service done");
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        looper.quit();
        // Sent globally so that the manifest's RestartServiceReceiver gets it.
        Intent restartServiceIntent = new Intent("com.zennorex.restart.service");
        getApplicationContext().sendBroadcast(restartServiceIntent);
    }
}
