/*
 * Shows the system prompt to enable ActiveShieldDeviceAdminReceiver as device admin and turns the
 * outcome into this activity's own result for ActivateActivity. It returns RESULT_OK when admin is
 * already active or the user accepts, and RESULT_CANCELED otherwise. It finishes on both paths, so
 * it never stays on screen once a result is known.
 */
package com.zennorex.active.shield.setup;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zennorex.active.shield.R;

public class DeviceAdministratorActivity extends AppCompatActivity {
    public static final int REQUEST_ADMIN_ENABLE = 10059;

    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_administrator);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getApplicationContext(), ActiveShieldDeviceAdminReceiver.class);

        boolean isActive = devicePolicyManager.isAdminActive(adminComponent);

        if (!isActive) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            String explanation = "Active Shield";
            // The system shows this extra text in the prompt beside the admin's policies.
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
            startActivityForResult(intent, REQUEST_ADMIN_ENABLE);
        } else {
            // Already enabled
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isActivated = false;

        if (requestCode == REQUEST_ADMIN_ENABLE) {
            if (resultCode == RESULT_OK) {
                // An admin has been added.
                isActivated = true;
                setResult(RESULT_OK, null);
            }
        }

        if (!isActivated) {
            // Admin not enabled, close
            setResult(RESULT_CANCELED, null);
        }

        finish();
    }
}
