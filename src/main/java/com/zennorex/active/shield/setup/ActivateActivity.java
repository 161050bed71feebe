/*
 * Drives device activation during setup by trying three routes on each resume: managed
 * restrictions on the main thread, an activator on a new background thread, and a config request
 * to an external service. A local "activation_completed" broadcast whose "status" extra is true
 * recreates the activity, which reruns all three routes. A successful route reaches onActivated,
 * which starts DeviceAdministratorActivity for a result. onActivityResult then opens sign-in only
 * on RESULT_OK and finishes this screen either way. Receivers registered in onCreate are released
 * in onDestroy.
 */
package com.zennorex.active.shield.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.zennorex.active.shield.SocialAuthActivity;
import com.zennorex.active.shield.R;
import com.zennorex.active.shield.activation.ActivationFragment;
import com.zennorex.active.shield.activation.ActivationHelper;
import com.zennorex.active.shield.activation.LanriLorActivator;
import com.zennorex.active.shield.activation.ActivationListener;
import com.zennorex.active.shield.RestrictionsReader;

import unnamed.DeviceIdHelper;
import unnamed.Logger;

/**
 * Setup screen that tries every activation route on each resume. Once one succeeds it opens the
 * device-admin prompt, then the sign-in screen.
 */
public class ActivateActivity extends ActionBarActivity implements ActivationListener {
    private static final String LOG_TAG = ActivateActivity.class.getSimpleName();

    /**
     * Request code checked in onActivityResult to recognise the admin prompt's result; any other
     * code counts as failure there.
     */
    private static final int REQUEST_DEVICE_ADMIN = 10067;

    /**
     * Only created on API 21 and up, so it stays null below that; onDestroy checks for null before
     * unregistering it.
     */
    BroadcastReceiver restrictionsReceiver;
    /**
     * Registered through LocalBroadcastManager, so it only receives broadcasts sent inside this
     * app's process.
     */
    BroadcastReceiver activationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

        // A recreated activity gets its fragment back from the fragment manager, so the fragment
        // is added only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.verify_body_content, ActivationFragment.newInstance(),
                            ActivationFragment.logTag)
                    .commit();
        }

        // Managed restrictions and their change broadcast exist only from Lollipop; each change
        // reruns activateDevice with the new values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final IntentFilter restrictionsFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            // Creates a BroadcastReceiver for handling ACTION_APPLICATION_RESTRICTIONS_CHANGED.
            restrictionsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    activateDevice();
                }
            };
            // Register the BroadcastReceiver
            registerReceiver(restrictionsReceiver, restrictionsFilter);
        }

        activationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as false, so only an explicit true status restarts the
                // screen.
                boolean isActivated = intent.getBooleanExtra("status", false);
                if (isActivated) {
                    Toast.makeText(getApplicationContext(), "Activated Via MDM", Toast.LENGTH_LONG).show();

                    // Recreating runs onCreate and onResume again, so every activation route is
                    // retried; the saved state skips adding the fragment a second time.
                    ActivateActivity.this.recreate();
                }
            }
        };

        IntentFilter statusIntentFilter = new IntentFilter("activation_completed");
        LocalBroadcastManager.getInstance(this).registerReceiver(activationReceiver, statusIntentFilter);
    }

    public void startActivationThread() {
        // A new thread is started on every call, and nothing here joins or cancels it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LanriLorActivator activator = new LanriLorActivator(getApplication());
                activator.initSdk();
                // The device id and serial are used only when reading the MDM config returns false.
                if (!activator.readMdmConfigAndConfigure()) {
                    String deviceId = DeviceIdHelper.deviceId;
                    // convert xx:xx:xx:xx to xxxxxxxx
                    deviceId = deviceId.replaceAll(":", "");
                    activator.recoverUdidAndActivate(deviceId, DeviceIdHelper.serialNumber);
                }
            }
        }).start();
    }

    /**
     * Reads the server URL and user name from managed restrictions and passes them to
     * ActivationHelper.configureServer; a true result goes straight to onActivated(true). Below
     * Lollipop it does nothing. Runs on the caller's thread, from onResume and from the
     * restrictions receiver.
     */
    public void activateDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Creates a fresh RestrictionsReader object to get the current settings.
            RestrictionsReader restrictionsReader = new RestrictionsReader(getApplicationContext());
            // Loads the current settings
            restrictionsReader.loadRestrictions();
            String serverUrl = restrictionsReader.getServerUrl();
            String userName = restrictionsReader.getUserName();
            boolean activated = ActivationHelper.configureServer(getApplicationContext(), serverUrl, userName);
            if (activated) {
                onActivated(true);
            } else {
                Logger.error(LOG_TAG, "unable to activate");
            }
        }
    }

    /**
     * Sends the config request only when both named packages are installed; if either lookup
     * throws NameNotFoundException the flag stays false and nothing is sent.
     */
    public void requestMobileIronConfig() {
        boolean isMobileIron = false;
        try {
            getPackageManager().getPackageInfo(
                    "com.forgepond.locksmith",
                    0);
            getPackageManager().getPackageInfo(
                    "com.mobileiron",
                    0);
            // Reached only when both package lookups succeeded.
            isMobileIron = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("unable to find mobileiron app!");
        }

        if (isMobileIron) {
            try {
                Intent locksmithIntent = new Intent("forgepond.com.mobileiron.REQUEST_CONFIG");
                locksmithIntent.putExtra("packageName", getApplicationContext().getPackageName());
                locksmithIntent.setPackage("com.forgepond.locksmith");
                startService(locksmithIntent);
            } catch (SecurityException excep) {
                Logger.error("Permission `com.forgepond.locksmith.permission.ACCESS_KEY` not " +
                        "granted. App is not signed correctly");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        runActivationSteps();
    }

    /**
     * The restrictions check runs first and may open the admin prompt at once, then the activator
     * thread starts, then the external request is sent.
     */
    public void runActivationSteps() {
        activateDevice();
        startActivationThread();
        requestMobileIronConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restrictionsReceiver != null) {
            unregisterReceiver(restrictionsReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activationReceiver);
    }

    @Override
    public void onActivated(boolean status) {
        if (status) {
            // Good to go, launch device admin activity
            Logger.info(LOG_TAG, "Good to go, launch device admin activity");
            Intent intent = new Intent(getApplicationContext(), DeviceAdministratorActivity.class);
            startActivityForResult(intent, REQUEST_DEVICE_ADMIN);
        } else {
            Toast.makeText(getApplicationContext(), "Unable To Activate", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isActivated = false;
        if (requestCode == REQUEST_DEVICE_ADMIN &&
                resultCode == RESULT_OK) {
            startActivity(new Intent(getApplicationContext(), SocialAuthActivity.class));
            isActivated = true;
        }

        if (!isActivated) {
            Toast.makeText(getApplicationContext(), "Unable To Activate", Toast.LENGTH_LONG).show();
        }

        finish();
    }
}
