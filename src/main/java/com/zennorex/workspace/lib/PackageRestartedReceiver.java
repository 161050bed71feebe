/*
 * Broadcast receiver that only writes a debug log entry, tagged with its class's simple name, for
 * each broadcast, ignoring the intent.
 */
package com.zennorex.workspace.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

public class PackageRestartedReceiver extends BroadcastReceiver {
	private static final String TAG = PackageRestartedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(TAG, "package restarted");

	}
}
