package com.zennorex.active.shield;

import android.content.Intent;

import com.lanrilor.sdk.LanriLorSDKBaseIntentService;
import com.zennorex.active.shield.activation.LanriLorActivator;

/**
 * Receives what LanriLorSDKBroadcastReceiver forwards. After an anchor upgrade the SDK binding is
 * fresh, so a device not activated yet reads the managed configuration again.
 */
public class LanriLorSDKIntentService extends LanriLorSDKBaseIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "com.lanrilor.sdk.INTENT_ANCHORAPP_UPGRADED".equals(intent.getAction())
                && intent.getBooleanExtra("is_anchorapp_upgrade", false)
                && !ActiveShieldApplication.isActivated(this)) {
            LanriLorActivator activator = new LanriLorActivator(getApplicationContext());
            activator.initSdk();
            activator.readMdmConfigAndConfigure();
        }
    }
}
