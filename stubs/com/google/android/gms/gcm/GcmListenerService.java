// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (push service, plain): a message is an
// intent with action com.google.android.c2dm.intent.RECEIVE whose extras are the message's data and whose extra "from"
// is the sender; each one started on the service is handed to onMessageReceived(from, data).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
