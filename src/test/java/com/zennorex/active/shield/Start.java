package com.zennorex.active.shield;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrilor.androidagent.AnchorSdkService;
import com.zennorex.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android does: the application, then the manifest's launcher
 * activity; it delivers started services and activities, runs the main looper, and prints each
 * screen's visible text and saves a PNG of it under target/screens. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final int ROUNDS = Integer.getInteger("start.rounds", 20);
    private final File screens = new File("target/screens");
    private int shown;
    private Activity top;
    private final Map<Activity, Activity> callers = new HashMap<>();

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        installAnchor(app);
        deviceAsHost(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        show(launch);
        ShadowApplication host = shadowOf(app);
        for (int round = 0; round < ROUNDS; round++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent service;
            while ((service = host.getNextStartedService()) != null) {
                startService(service);
            }
            Intent next;
            while ((next = host.getNextStartedActivity()) != null) {
                show(next);
            }
            returnResults();
        }
        System.out.println("[server] received:");
        for (StandInServer.Request request : StandInServer.requests()) {
            System.out.println("  " + request);
        }
    }

    /** What a device has and Robolectric lacks: a home screen, memory figures, managed restrictions. */
    private static void deviceAsHost(Application app) {
        // as on a device: no managed restrictions is an empty bundle
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        ComponentName home = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(home, homeFilter);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // a Wi-Fi scan that finds nothing still answers
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
    }

    /** A finished activity's result goes back to the activity that started it. */
    private void returnResults() {
        for (Activity activity : new ArrayList<>(callers.keySet())) {
            if (activity.isFinishing()) {
                Activity caller = callers.remove(activity);
                try {
                    shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                } catch (RuntimeException notForResult) {
                    System.out.println("[start] no result for " + caller.getClass().getSimpleName() + ": " + notForResult);
                }
            }
        }
    }

    /** The user, on the system's screens: accepts the device-administrator prompt. */
    private void answerSystem(Intent intent) {
        if (!DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction()) || top == null) {
            System.out.println("[start] activity intent without a component: " + intent);
            return;
        }
        ComponentName admin = intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        System.out.println("[start] the user makes " + admin.getShortClassName() + " a device administrator");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(top).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /**
     * Installs the LanriLor anchor stand-in (stubs/) in the package manager and binds it to the
     * SDK's explicit intent; the binding connects at once on the binding thread.
     */
    public static void installAnchor(Application app) {
        ComponentName anchor = new ComponentName(AnchorSdkService.PACKAGE, AnchorSdkService.class.getName());
        PackageInfo info = new PackageInfo();
        info.packageName = AnchorSdkService.PACKAGE;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.addServiceIfNotPresent(anchor);
        packages.addIntentFilterForService(anchor, new IntentFilter("com.lanrilor.sdk.ILanriLorSDKService"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(anchor), anchor, new AnchorSdkService());
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    private static Class<?> load(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(component.getClassName() + " is missing from the build", e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("[start] service intent without a component: " + intent);
            return;
        }
        if (intent.getComponent().getPackageName().equals(AnchorSdkService.PACKAGE)) {
            // Robolectric lists a bound service among the started ones; the anchor stand-in is bound
            return;
        }
        Class<?> cls = load(intent.getComponent());
        System.out.println("[start] service " + cls.getName() + " " + intent.getAction());
        try {
            // an IntentService handles the intent on its own worker thread, as on a device
            Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
        } catch (RuntimeException e) {
            System.out.println("[start] service " + cls.getName() + " failed: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            answerSystem(intent);
            return;
        }
        Class<?> cls = load(intent.getComponent());
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        if (top != null) {
            callers.put(activity, top);
        }
        top = activity;
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("[screen] " + cls.getSimpleName());
        printText(root);
        screens.mkdirs();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, String.format("%02d-%s.png", ++shown, cls.getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] saved " + png.getPath());
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
