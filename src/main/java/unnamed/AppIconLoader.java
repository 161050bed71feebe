package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppIconLoader {
	private static final String TAG = AppIconLoader.class.getSimpleName();
	private Context context;
	
	public AppIconLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null when the package is not installed. The icon is scaled to w by h with filtering.
	 */
	public Bitmap getAppIcon(String packageName, int w, int h) {
		Bitmap result = null;
		try {
			PackageManager pm = context.getPackageManager();
			Drawable orig = pm.getApplicationIcon(packageName);
			result = Bitmap.createScaledBitmap(((BitmapDrawable)orig).getBitmap(), w, h, true);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, "app not found", e);
		}
		
		return result;
	}

}
