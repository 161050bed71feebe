/*
 * Starts the agent's background work from one context: the heartbeat, job and alarm scheduling,
 * policy and workspace configuration requests, registration, and several services started by
 * explicit intents. The static report methods each start ReportDeviceIntegrityService with a
 * single boolean extra set to true. The key of that extra is the only difference between them, so
 * one service receives every integrity report request.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.network.monitor.NetworkConnectionService;
import com.zennorex.active.shield.policy.ActiveShieldPolicyService;
import com.zennorex.active.shield.policy.WorkspaceConfigurationService;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.report.ReportDeviceIntegrityService;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.active.shield.scheduler.AlarmScheduler;
import com.zennorex.active.shield.scheduler.TaskJobScheduler;
import com.zennorex.active.shield.security.app.RootDetectionService;
import com.zennorex.active.shield.security.app.SubmitAppsForAnalysisService;
import com.zennorex.active.shield.setup.RegistrationIntentService;

import unnamed.AppVersionTracker;

/**
 * Provides a helper class for launching Active Shield services
 *
 */

public class ServiceLauncher {

    private Context context;

    public ServiceLauncher(Context context) {
        this.context = context;
    }

    /**
     * Registration is launched once with (true, false) on every call, and a second time with
     * (true, true) only when AppVersionTracker reports a version change.
     */
    public void startServices() {

        HeartbeatService.start(context);

        // The job has to be built before it can be scheduled, which is why buildJob runs first.
        TaskJobScheduler scheduler = new TaskJobScheduler(context);
        scheduler.buildJob();
        scheduler.schedule();

        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.scheduleHeartbeat();
        alarmScheduler.scheduleExecutor();

        ActiveShieldPolicyService.requestUpdate(context);
        WorkspaceConfigurationService.requestConfiguration(context);

        RegistrationIntentService.launchRegistration(context, true, false);

        Intent launcherService = new Intent(context, BetterTaskExecutorService.class);
        context.startService(launcherService);

        Intent appSubmitter = new Intent(context, SubmitAppsForAnalysisService.class);
        // This is the only service started here that carries an extra, with "all_packages" set to
        // true.
        appSubmitter.putExtra("all_packages", true);
        context.startService(appSubmitter);

        Intent rootDetector = new Intent(context, RootDetectionService.class);
        context.startService(rootDetector);

        Intent connectionScanner = new Intent(context, NetworkConnectionService.class);
        context.startService(connectionScanner);

        Intent violationReporter = new Intent(context, ReportViolationService.class);
        context.startService(violationReporter);

        // The current version is saved only after the second registration has been launched. A
        // later call to startServices then sees no change and skips that launch until the version
        // changes again.
        if (AppVersionTracker.hasVersionChanged(context)) {

            RegistrationIntentService.launchRegistration(context, true, true);
            AppVersionTracker.saveCurrentVersion(context);
        }
    }

    /**
     * Every report method starts the same service. Only the extra key differs, and that key must
     * match exactly what the service reads.
     */
    public static void reportUnknownSources(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("INSTALL_UNKNOWN_SOURCE_REPORT", true);

        context.startService(intent);
    }

    public static void reportEncryption(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("DEVICE_ENCRYPTION_REPORT", true);

        context.startService(intent);
    }

    public static void reportScreenLock(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("DEVICE_SCREEN_PASS_CODE_PROTECTION", true);

        context.startService(intent);
    }

    public static void reportDeveloperMode(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("DEVELOPER_MODE_ENABLED", true);

        context.startService(intent);
    }

    public static void reportOutOfDateOs(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("OUT_OF_DATE_OS", true);

        context.startService(intent);
    }

    public static void reportFakeCertificates(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("FAKE_SSL_CERTIFICATES", true);

        context.startService(intent);
    }

    public static void reportDeviceAdmin(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("DEVICE_ADMIN", true);

        context.startService(intent);
    }

    public static void reportThirdPartyStores(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        // Unlike the other report keys, this one is lower case. Intent extras are matched by exact
        // key, so its case matters.
        intent.putExtra("third_party_stores", true);

        context.startService(intent);
    }

    public static void reportUsbEnabled(Context context) {

        Intent intent = new Intent(context, ReportDeviceIntegrityService.class);
        intent.putExtra("USB_ENABLED_REPORT", true);

        context.startService(intent);
    }
}
