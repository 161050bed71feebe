// Stand-in for Google Play services' com.google.android.gms.gcm.GcmReceiver (push service, plain): hands a received
// com.google.android.c2dm.intent.RECEIVE broadcast on to the app's GcmListenerService as a started-service intent.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent.getAction()).setPackage(context.getPackageName()).putExtras(intent));
    }
}
