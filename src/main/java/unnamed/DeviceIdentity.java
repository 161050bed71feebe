/*
 * Supplies an identifier for the device: the stored email when there is one, otherwise an id from
 * DeviceIdHelper, whose init runs once through initialize.
 */
package unnamed;

import android.content.Context;

import com.zennorex.active.shield.setup.ServerPreferences;

public class DeviceIdentity{
	
	static DeviceIdentity instance = null;
	

	
	private DeviceIdentity(Context context){
		DeviceIdHelper.init(context);
	}
	
	/**
	 * initialize device identity provider
	 * @param context
	 */
	public static void initialize(Context context){
		// Only the first call builds the instance and runs DeviceIdHelper.init; contexts passed on
		// later calls are ignored.
		if(instance == null){
			instance = new DeviceIdentity(context);
		}
	}
		
	/**
	 * get device unique identifier
	 */
	public static String getIdentifier(Context context){
		
		if(ServerPreferences.hasEmail(context)){
			String email = ServerPreferences.getEmail(context);
			// A null email falls back to the device id even when hasEmail reported one.
			if(email != null){
				return email;
			}else{
				return DeviceIdHelper.getDeviceId();
			}
		}
		
		return DeviceIdHelper.getDeviceId();
	}
		
}
