/*
 * Broadcast receiver whose onReceive has an empty body, so every broadcast it receives is ignored.
 */
package com.zennorex.workspace.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = BootReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
