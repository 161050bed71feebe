/*
 * Produces an app's launcher icon as a bitmap of the requested size, looked up by package name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppIconLoader {
	private static final String TAG = AppIconLoader.class.getSimpleName();
	private Context context;
	
	public AppIconLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * Bitmap icons are scaled with filtering, and other drawables are drawn onto a new w by h
	 * canvas. Returns null, after logging, when the package is not installed. w and h must be
	 * positive for either bitmap call.
	 */
	public Bitmap getAppIcon(String packageName, int w, int h) {
		Bitmap result = null;
		try {
			PackageManager pm = context.getPackageManager();
			Drawable orig = pm.getApplicationIcon(packageName);
			if (orig instanceof BitmapDrawable) {
				result = Bitmap.createScaledBitmap(((BitmapDrawable)orig).getBitmap(), w, h, true);
			} else {
				// Adaptive and vector icons have no bitmap: draw them at w by h
				result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				orig.setBounds(0, 0, w, h);
				orig.draw(new Canvas(result));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, "app not found", e);
		}
		
		return result;
	}

}
