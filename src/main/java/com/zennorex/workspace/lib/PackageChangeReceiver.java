package com.zennorex.workspace.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppAnalysisRequestDao;
import unnamed.Logger;

/**
 * This broadcast receiver will monitor package removals and delete the locally stored analysis
 * request of a removed package
 */
public class PackageChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updating = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

		// only package removals are handled
		if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
				&& intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// An update sends a removal with EXTRA_REPLACING set, so the stored request is kept.
			if (updating) {
				Logger.d("PackageChangeReceiver","app is being updated");
			} else {
				if (intent.getData() != null) {

					// The data URI has the form package:<name>, so the scheme-specific part is the
					// package name.
					String packageName = intent.getData().getSchemeSpecificPart();
					Logger.d("PackageChangeReceiver","package removed" + packageName);
					AppAnalysisRequestDao requestDao = new AppAnalysisRequestDao(context);
					requestDao.deleteRequest(packageName);
				}
			}
		}

	}
}
