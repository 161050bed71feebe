package unnamed;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * wrapper around check for device lock
 *
 */
public class ScreenLockChecker {

    /**
     * check if device is secured or not
     * isDeviceSecure works on Android M
     * @return true, if device is secure
     */
    public static boolean isDeviceSecure(Context context){
    	// Stays true below Jelly Bean, where no check is made.
    	boolean secured = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           // Asks the system directly on Marshmallow and above.
           secured =  ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // pre Marshmallow check, if pattern lock is enabled
                if (!hasPatternLockEnabled(context) && !isKeyguardSecure(context)) {
                    secured = false;
                }
            }
        }
        
        return secured;
    }

    /**
     * check if pattern lock was activated before marshmallow
     * @return true if enabled
     */
    private static boolean hasPatternLockEnabled(Context context) {
        ContentResolver cr = context.getContentResolver();
        boolean patternLockEnabled = true;
        try {
            // Reads the pattern auto-lock setting as a proxy for a pattern lock. Only the value 1
            // counts as enabled.
            int enabled = android.provider.Settings.Secure.getInt(cr,
                    "lock_pattern_autolock");

            if (enabled != 1) {
                patternLockEnabled = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting means no pattern lock. The error is logged, not thrown.
            patternLockEnabled = false;
            Logger.error(e.getMessage());
        }
        return patternLockEnabled;
    }

    /**
     * check if keyguard is secured
     * @return true, if keyguard is secure
     */
    private static boolean isKeyguardSecure(Context context) {
        // Reports whether the keyguard needs a PIN, pattern or password, or whether the SIM is
        // locked.
        return((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

}
