/*
 * Maps a numeric UID string to the first package the package manager lists for it. A non-numeric
 * string throws NumberFormatException, and a UID with no packages yields null.
 */
package unnamed;

import android.content.Context;

import com.zennorex.workspace.lib.appmodel.App;

public class UidAppResolver {
	private static final String TAG = UidAppResolver.class.getSimpleName();
	
	private Context context;
	
	public UidAppResolver(Context context) {
		this.context = context;
	}
	
	public App getAppForUid(String uid) {
		App result = null;
		
		String[] packages= context.getPackageManager().getPackagesForUid(Integer.valueOf(uid));

		if (packages != null && packages.length > 0) {
			result = PackageUtils.getApp(context.getPackageManager(), packages[0]);
		}
		
		return result;
	}

}
