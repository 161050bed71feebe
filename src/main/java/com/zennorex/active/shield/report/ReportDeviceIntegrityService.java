/*
 * Runs device integrity checks on IntentService's worker thread, one intent at a time; the extras
 * present on each intent choose which checks run. Most checks compute a current yes/no state and
 * compare it with the last state saved under their own key in the "pref_device_integrity"
 * preferences. They act only when the two differ: they save the new state, then either record a
 * ThreatEvent through the ThreatEventDao and start ReportViolationService, or mark every stored
 * event of that type deleted. Repeating an intent while nothing has changed writes nothing.
 * onCreate opens the preferences and the DAO before any intent is handled, and onDestroy sends the
 * vulnerability broadcast and closes the DAO.
 */
package com.zennorex.active.shield.report;

import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.zennorex.active.shield.VulnerabilityBroadcast;
import com.zennorex.active.shield.setup.DeviceAdminChecker;
import com.zennorex.workspace.lib.appmodel.App;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.ScreenLockChecker;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

public class ReportDeviceIntegrityService extends IntentService {

    private static final String logTag = ReportDeviceIntegrityService.class.getSimpleName();

    public ReportDeviceIntegrityService() {
        super("ReportDeviceIntegrityService");
    }

    /**
     * The last seen state of each check, one boolean key per check. Keys default to false, except
     * the screen lock and encryption keys, which default to true.
     */
    private SharedPreferences prefs;
    /**
     * Opened in onCreate, used by onHandleIntent and closed in onDestroy, so it lives exactly as
     * long as the service instance.
     */
    ThreatEventDao violationStore;

    /**
     * Runs before the first onHandleIntent, so prefs and violationStore are never null there.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getApplicationContext().getSharedPreferences(
                "pref_device_integrity", Context.MODE_PRIVATE);

        violationStore = new ThreatEventDao(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // One editor is shared by every check. Each branch applies its own change at once, so a
        // later check never loses an earlier one's write.
        SharedPreferences.Editor editor = prefs.edit();

        // A null intent skips every check.
        if (intent != null) {
            if (intent.hasExtra("INSTALL_UNKNOWN_SOURCE_REPORT")) {
                try {
                    // Reads the setting without a default, so a missing setting throws
                    // SettingNotFoundException. The catch then logs it and leaves both the stored
                    // flag and the events untouched.
                    boolean unKnownInstallation = Settings.Secure.getInt(getContentResolver(),
                            Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;

                    boolean prevValueUnknown = prefs.getBoolean("unknown_installation", false);
                    // Trace: the first run finds the setting at 1, and true differs from the
                    // default false, so true is stored, an event is inserted and reporting starts.
                    // A later run that still sees 1 does nothing. A run that sees 0 stores false
                    // and marks the old events deleted.
                    if (prevValueUnknown != unKnownInstallation) {
                        editor.putBoolean("unknown_installation",
                                unKnownInstallation);
                        editor.apply();

                        if (unKnownInstallation) {
                            // The event id is the current time in milliseconds cast to int, which
                            // keeps only its low 32 bits.
                            ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.UNKNOWN_SOURCE_INSTALLATION);
                            event.setName("Unknown Source Installation");
                            event.setTimestamp(System.currentTimeMillis());
                            violationStore.insertEvent(event);

                            // Reporting starts only after the insert, so the reporter can see the
                            // new row.
                            ReportViolationService.startReporting(getApplicationContext());
                        } else {
                            // Events are marked deleted, not removed, one at a time for every
                            // event of this type.
                            ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.UNKNOWN_SOURCE_INSTALLATION);
                            for (int i = 0; i < oldTQEvents.size(); i++) {
                                violationStore.markDeleted(oldTQEvents.get(i));
                            }
                        }

                    }
                } catch (Settings.SettingNotFoundException sn) {
                    Logger.error(logTag, "", sn);

                }
            }

            if (intent.hasExtra("third_party_stores")) {
                boolean thirdPartyInstalled = false;

                StringBuilder sb = new StringBuilder();
                // Each row of thirdPartyStores is {display name, package}. Only the package is
                // queried, and a non-null app means it is installed. The numbering uses the array
                // index plus one, not a running count: if only the first and fifth rows are
                // installed, the text has lines starting "1) " and "5) ".
                for (int i = 0; i < thirdPartyStores.length; i++) {
                    App app = PackageUtils.getApp(
                            getApplicationContext().getPackageManager(), thirdPartyStores[i][1]);
                    if (app != null) {
                        sb.append(String.valueOf(i + 1) + ") " + thirdPartyStores[i][0]
                                + " - " + thirdPartyStores[i][1] + "\n");

                        thirdPartyInstalled = true;
                    }
                }

                // Only whether any store is installed is stored. Adding or removing stores while
                // at least one remains triggers no new event, so the listed text is the one
                // captured when the flag last changed.
                boolean previousTPInstalled = prefs.getBoolean(
                        "third_party_stores_key", false);
                if (thirdPartyInstalled != previousTPInstalled) {

                    editor.putBoolean("third_party_stores_key",
                            thirdPartyInstalled);
                    editor.apply();

                    if (thirdPartyInstalled) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.THIRD_PARTY_STORES);
                        event.setName("Third Party Stores");
                        event.setTimestamp(System.currentTimeMillis());
                        event.setExtraOne(sb.toString());
                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.THIRD_PARTY_STORES);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }
                }
            }

            if (intent.hasExtra("DEVICE_ADMIN")) {
                boolean containsDeviceAdmin = false;


                StringBuilder sb = new StringBuilder();

                // The admin list is read only while this app is itself an active device admin.
                // Otherwise containsDeviceAdmin stays false, which can clear earlier events.
                if (DeviceAdminChecker.isDeviceAdminActive(getApplicationContext())) {
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                    List<ComponentName> admins = devicePolicyManager.getActiveAdmins();

                    for (int i = 0; i < admins.size(); i++) {
                        // This app's own entry is skipped, so the flag is true only when some
                        // other package is an active admin.
                        if (admins.get(i).getPackageName().equals(getPackageName()))
                            continue;

                        sb.append("- " + admins.get(i).getPackageName() + "\n");
                        containsDeviceAdmin=true;
                    }
                }

                boolean previousDeviceAdmin = prefs.getBoolean(
                        "DEVICE_ADMIN_LIST_KEY", false);
                if (containsDeviceAdmin != previousDeviceAdmin) {

                    editor.putBoolean("DEVICE_ADMIN_LIST_KEY",
                            containsDeviceAdmin);
                    editor.apply();

                    if (containsDeviceAdmin) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.DEVICE_ADMIN_LIST);
                        event.setName("Device Admin");
                        event.setTimestamp(System.currentTimeMillis());
                        event.setExtraOne(sb.toString());

                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.DEVICE_ADMIN_LIST);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }
                }


            }

            if (intent.hasExtra("FAKE_SSL_CERTIFICATES")) {
                boolean certExists = false;
                //Get the user-installed certificates from the CA store
                StringBuilder sb = new StringBuilder();
                try {
                    // The "AndroidCAStore" key store holds the device's trusted CA certificates.
                    // On this store, load with null arguments just reads them, without a file or
                    // password.
                    KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
                    if (keyStore != null) {
                        keyStore.load(null, null);
                        Enumeration aliases = keyStore.aliases();
                        while (aliases.hasMoreElements()) {
                            String alias = (String) aliases.nextElement();
                            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);

                            // Only aliases containing "user" count, which separates user-added
                            // certificates from the system ones. Each match adds its issuer name
                            // to the event text.
                            if (alias.contains("user")) {
                                sb.append("- " + cert.getIssuerDN().getName() + "\n");
                                certExists=true;
                             }
                        }
                    }
                } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                boolean previousCertsFound = prefs.getBoolean(
                        "fake_ssl_certs", false);
                if (certExists != previousCertsFound) {

                    editor.putBoolean("fake_ssl_certs",
                            certExists);
                    editor.apply();

                    if (certExists) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.FAKE_SSL_CERTIFICATES);
                        event.setName("SSL Certificates");
                        event.setTimestamp(System.currentTimeMillis());
                        event.setExtraOne(sb.toString());
                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.FAKE_SSL_CERTIFICATES);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }
                }
            }

            if (intent.hasExtra("OUT_OF_DATE_OS")) {
                // Any SDK level below 23 (M) counts as out of date. For example, level 22 gives
                // true, and on a first run that differs from the default false and records an
                // event.
                boolean outOfDateOs = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
                boolean previousOutOfDateOs = prefs.getBoolean(
                        "out_of_date_os", false);
                if (previousOutOfDateOs != outOfDateOs) {

                    editor.putBoolean("out_of_date_os", outOfDateOs);
                    editor.apply();

                    if (outOfDateOs) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.OUT_OF_DATE_OS);
                        event.setName("OS Version is out dated");
                        event.setTimestamp(System.currentTimeMillis());
                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.OUT_OF_DATE_OS);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }
                }
            }

            if (intent.hasExtra("DEVELOPER_MODE_ENABLED")) {
                // From API 17 the global key is read, although the call goes through
                // Settings.Secure.getInt with that key name. On API 16 the secure key is read, and
                // below that the value is 0. A missing setting also reads as 0, and only an exact
                // 1 counts as enabled.
                int develop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Secure.getInt(
                        getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Settings.Secure
                        .getInt(getContentResolver(),
                                Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED , 0) : 0;
                boolean devMode = develop == 1;
                boolean previousDevMode = prefs.getBoolean(
                        "dev_mode_enabled", false);
                if (previousDevMode != devMode) {

                    editor.putBoolean("dev_mode_enabled", devMode);
                    editor.apply();

                    if (devMode) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.DEV_MODE_ENABLED);
                        event.setName("Developer Mode Enabled");
                        event.setTimestamp(System.currentTimeMillis());
                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.DEV_MODE_ENABLED);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }

                }
            }

            // Here the bad state is false and the stored default is true. A first run on a device
            // without a screen lock therefore records an event immediately, while a locked device
            // writes nothing.
            if (intent.hasExtra("DEVICE_SCREEN_PASS_CODE_PROTECTION")) {
                boolean isScreenLockActive = ScreenLockChecker
                        .isDeviceSecure(getApplicationContext());

                boolean previousState = prefs.getBoolean(
                        "pass_code_presence_key", true);
                if (isScreenLockActive != previousState) {
                    editor.putBoolean("pass_code_presence_key",
                            isScreenLockActive);
                    editor.apply();

                    if (!isScreenLockActive) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.SCREEN_PASS_CODE_NOT_PRESENT);
                        event.setName("Device screen is not protected");
                        event.setTimestamp(System.currentTimeMillis());
                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.SCREEN_PASS_CODE_NOT_PRESENT);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }


                }
            }

            // Without an active admin for this app the device counts as encrypted. Here the bad
            // state is false, so the stored default is true: a first run that finds no encryption
            // differs from it and records an event.
            if (intent.hasExtra("DEVICE_ENCRYPTION_REPORT")) {
                boolean isDeviceEncrypted = true;
                if (DeviceAdminChecker.isDeviceAdminActive(getApplicationContext())) {
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext()
                            .getSystemService(Context.DEVICE_POLICY_SERVICE);
                    int encryptSetting = devicePolicyManager
                            .getStorageEncryptionStatus();
                    devicePolicyManager
                            .getPasswordQuality(null);

                    // Only the three active statuses count as encrypted; inactive, activating and
                    // unsupported do not. The DEVICE_ENCRYPTED event type is used to record the
                    // unencrypted state.
                    isDeviceEncrypted = (DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE == encryptSetting
                            || DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY == encryptSetting
                            || DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER == encryptSetting);
                }
                boolean prev = prefs.getBoolean("device_encryption",
                        true);
                if (prev != isDeviceEncrypted) {

                    editor.putBoolean("device_encryption",
                            isDeviceEncrypted);
                    editor.apply();

                    if (!isDeviceEncrypted) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.DEVICE_ENCRYPTED);
                        event.setName("Device encryption is not enabled");
                        event.setTimestamp(System.currentTimeMillis());
                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.DEVICE_ENCRYPTED);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }
                }
            }


            if (intent.hasExtra("USB_ENABLED_REPORT")) {
                // A missing setting reads as 0, so it is treated as disabled.
                boolean enabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                        Settings.Secure.ADB_ENABLED, 0) == 1;


                boolean previousUsbDebugging = prefs.getBoolean("usb_debugging",
                        false);
                if (enabled != previousUsbDebugging) {
                    editor.putBoolean("usb_debugging", enabled);
                    editor.apply();

                    if (enabled) {
                        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.USB_DEBUGGING_ENABLED);
                        event.setName("USB Debugging Enabled");
                        event.setTimestamp(System.currentTimeMillis());
                        violationStore.insertEvent(event);

                        ReportViolationService.startReporting(getApplicationContext());
                    } else {
                        ArrayList<ThreatEvent> oldTQEvents = violationStore.getEventsByType(ThreatType.USB_DEBUGGING_ENABLED);
                        for (int i = 0; i < oldTQEvents.size(); i++) {
                            violationStore.markDeleted(oldTQEvents.get(i));
                        }
                    }
                }

            }

            if (intent.hasExtra("BLUETOOTH_ENABLED_REPORT")) {
                BluetoothAdapter bltAdapter = BluetoothAdapter.getDefaultAdapter();
                // A device without a Bluetooth adapter skips this check. Otherwise only the stored
                // flag follows the adapter state: no event is inserted or cleared.
                if (bltAdapter != null) {
                    boolean enabled = bltAdapter.isEnabled();
                    boolean previousBluetoothEnabled = prefs.getBoolean(
                            "bluetooth_enabled", false);
                    if (enabled != previousBluetoothEnabled) {
                        editor.putBoolean("bluetooth_enabled", enabled);
                        editor.apply();
                    }

                }


            }

            if (intent.hasExtra("APP_OPENED_EXTRA")) {
                String packageName = intent
                        .getStringExtra("APP_PACKAGE_EXTRA");
                if (packageName != null) {

                    ApplicationInfo applicationInfo = null;
                    try {
                        applicationInfo = getApplicationContext()
                                .getPackageManager()
                                .getApplicationInfo(packageName,
                                        PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    String title = "";
                    if (applicationInfo != null) {
                        final PackageManager pm = getApplicationContext()
                                .getPackageManager();

                        title = pm.getApplicationLabel(applicationInfo)
                                .toString();
                    }
                }

            }
        }
    }

    /**
     * Rows are {display name, package name}. The package is what gets looked up, and the row order
     * sets the numbers in the third-party store message.
     */
    private final String[][] thirdPartyStores = {
            {"Anzhi", "cm.aptoide.pt"}, {"Xiaomi", "com.xiaomi.market"},
            {"Camangi", "com.camangi.market"}, {"MaoPao", "com.flightmanager.view"},
            {"GFan", "com.mappn.gfan"}, {"Wandoujia", "com.wandoujia.phoenix2"},
            {"AppChina", "com.yingyonghui.market"},
            {"Eoemarket", "com.eoemobile.netmarket"},
            {"1Mobile", "me.onemobile.android"},
            {"Android Pit", "de.androidpit.app"},
            {"Android Tapp", "com.androidtapp.best.android.apps"},
            {"AppsLib", "com.appslib.vending"},
            {"SlideMe", "com.slideme.sam.manager"},
            {"Tegra Store", "com.nvidia.tegrazone3"},
            {"Amazon Appstore", "com.amazon.venezia"},
            {"Samsung Apps", "com.sec.android.app.samsungapps"},
            {"Lenovo App Store", "com.lenovo.leos.appstore"},
            {"Nook Store", "bn.ereader"}, {"Mobogenie", "com.mobogenie"},
            {"APKGATOR", "com.mudimedia.apkgator"}};


    /**
     * Runs after the service finishes its queued intents. The broadcast is sent before the DAO is
     * closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
        violationStore.close();
    }

}
