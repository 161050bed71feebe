package com.zennorex.active.shield.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Scans nearby Wi-Fi networks and keeps the latest results. The constructor registers a broadcast
 * receiver, so every instance needs a matching stopListening call.
 */
public class WifiScanner {
    private ArrayList<WifiNetwork> networks;
    private String tag;
    WifiManager wifiManager;

    volatile CountDownLatch scanLatch;
    BroadcastReceiver scanReceiver;
    Context context;

    /**
     * Saves the BSSID of a secured network under its SSID. It can be retrieved with SSID
     * using getSecuredBssid(Context, String). If ssid is null or empty, no data is saved.
     */
    public static void saveSecuredBssid(Context context, String ssid, String bssid) {
        // The empty check runs before trim, so a whitespace-only SSID is saved under an empty key.
        // getSecuredBssid does not trim, so lookups must pass the trimmed SSID to match.
        if (ssid != null && !ssid.isEmpty()) {
            ssid = ssid.trim();
            SharedPreferences.Editor editor =
                    context.getSharedPreferences("near_by_wifi_pref", 0).edit();
            editor.putString(ssid, bssid);
            editor.apply();
        }
    }

    /**
     * Returns null when nothing is stored under ssid.
     */
    public static String getSecuredBssid(Context context, String ssid) {
        return context.getSharedPreferences("near_by_wifi_pref", 0).getString(ssid, null);
    }

    public WifiScanner(Context context, String tag) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Starts at one; each scan replaces it with its own before starting.
        scanLatch = new CountDownLatch(1);

        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                scanLatch.countDown();
            }
        };

        IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver stays registered on the caller's context until stopListening.
        context.registerReceiver(scanReceiver, scanFilter);

        this.tag = tag;
        this.networks = new ArrayList<WifiNetwork>();
    }

    /**
     * Blocks the calling thread until the results broadcast arrives, so it must not run on the
     * main thread. The same list instance is returned every time and cleared on entry, so lists
     * returned earlier change too.
     */
    public ArrayList<WifiNetwork> scan() throws InterruptedException {
        networks.clear();
        // Each scan waits for a results broadcast that comes after its own start.
        scanLatch = new CountDownLatch(1);
        wifiManager.startScan();

        scanLatch.await();

        List<ScanResult> foundNetworks = wifiManager.getScanResults();

        for (int index = 0; index < foundNetworks.size(); index++) {
            WifiNetwork newNetwork = new WifiNetwork(this, foundNetworks.get(index).SSID,
                    foundNetworks.get(index).BSSID);
            newNetwork.setSecurity(securityOf(foundNetworks.get(index)));
            if (newNetwork.getSecurity() != WifiSecurity.SECURITY_NONE) {
                saveSecuredBssid(context, foundNetworks.get(index).SSID, foundNetworks.get(index).BSSID);
            }
            networks.add(newNetwork);
        }

        return networks;
    }

    /**
     * Two entries conflict when they share an SSID and the second has a non-null BSSID different
     * from the first's. Returns the first such SSID, or (false, null) when there is none.
     */
    public Pair<Boolean, String> findConflictingSsid() {
        for (int first = 0; first < networks.size(); first++) {
            String firstSsid = networks.get(first).getSsid();
            String firstBssid = networks.get(first).getBssid();

            boolean hasConflict = false;
            for (int second = 0; second < networks.size(); second++) {
                if (networks.get(second).getSsid().equals(firstSsid)
                        && networks.get(second).getBssid() != null
                        && !networks.get(second).getBssid().equals(firstBssid)) {
                    hasConflict = true;
                    break;
                }
            }

            if (hasConflict)
            {
                return new Pair<Boolean, String>(true, firstSsid);
            }
        }

        return new Pair<Boolean, String>(false, null);
    }

    /**
     * Returns the first open network with a non-empty SSID that has an entry in the saved
     * preferences. The inner pair is that network's SSID and BSSID.
     */
    public Pair<Boolean, Pair<String, String>> findOpenSavedNetwork() {
        for (int x = 0; x < networks.size(); x++) {
            if (networks.get(x).getSecurity() == WifiSecurity.SECURITY_NONE
                    && !networks.get(x).getSsid().isEmpty()
                    && getSecuredBssid(context, networks.get(x).getSsid()) != null) {
                return new Pair<>(true, new Pair<>(networks.get(x).getSsid(),
                        networks.get(x).getBssid()));
            }
        }
        return new Pair<Boolean, Pair<String, String>>(false, null);
    }

    public void stopListening() {
        context.unregisterReceiver(scanReceiver);
    }

    /**
     * The checks run in this order, so capabilities naming both PSK and EAP count as PSK. For
     * example, "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK.
     */
    private static WifiSecurity securityOf(ScanResult network) {
        if (network.capabilities.contains("WEP")) {
            return WifiSecurity.SECURITY_WEP;
        }
        else if (network.capabilities.contains("PSK")) {
            return WifiSecurity.SECURITY_PSK;
        }
        else if (network.capabilities.contains("EAP")) {
            return WifiSecurity.SECURITY_EAP;
        }
        return WifiSecurity.SECURITY_NONE;
    }
}
