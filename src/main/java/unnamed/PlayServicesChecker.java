package unnamed;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * utility class that checks if play services are available or not
 */
public class PlayServicesChecker {

   

    /**
     * check if google play services is available
     * @param context
     * @return true when available
     */
    public static boolean isPlayServicesAvailable(Context context){
    	// Any other result, such as missing or needing an update,
    	// counts as unavailable.
    	return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

}
