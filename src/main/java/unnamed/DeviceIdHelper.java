package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

/**
 * The device's identity and hardware facts, read once by init and kept in static fields for the
 * reports and registration requests.
 */
public class DeviceIdHelper {
    /** The Wi-Fi MAC address, "xx:xx:xx:xx:xx:xx". */
    public static String deviceId;
    public static String wifiMac;
    public static String bluetoothMac;
    public static String serialNumber;
    public static String deviceName;
    public static String osVersion;
    public static String modelName;
    public static String model;
    public static String productName;
    public static String buildVersion;
    public static String manufacturer;
    public static String simCarrierNetwork;
    public static String availableCapacity;
    public static String deviceCapacity;

    /**
     * Reads the values once; later calls only refresh the storage figures.
     */
    public static synchronized void init(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        availableCapacity = String.valueOf(stat.getAvailableBytes());
        deviceCapacity = String.valueOf(stat.getTotalBytes());
        if (deviceId != null) {
            return;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        wifiMac = info == null || info.getMacAddress() == null ? "02:00:00:00:00:00" : info.getMacAddress();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetoothMac = bluetooth == null ? null : bluetooth.getAddress();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
        simCarrierNetwork = carrier == null ? "" : carrier;
        serialNumber = Build.SERIAL;
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        modelName = Build.MODEL;
        model = Build.DEVICE;
        productName = Build.PRODUCT;
        buildVersion = Build.DISPLAY;
        manufacturer = Build.MANUFACTURER;
        deviceId = wifiMac;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
