// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-ins in stubs/ take the
// Play services app's place, so it counts as present; getErrorDialog tells the status code of any other answer.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (status " + errorCode + ")")
                .create();
    }
}
