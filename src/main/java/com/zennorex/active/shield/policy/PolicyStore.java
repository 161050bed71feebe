/*
 * Keeps one process-wide ShieldPolicy in memory and mirrors it in the private shield_policy
 * SharedPreferences file. The first getInstance call captures its Context and builds the in-memory
 * policy from stored values, falling back to built-in message texts and an interval of 10 when
 * keys are absent. Later calls return the same instance and ignore their argument. savePolicy
 * writes a policy, filling empty messages with defaults, and makes it current; clear empties the
 * file; getPolicy hands out the current object itself.
 */
package com.zennorex.active.shield.policy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PolicyStore {
    private static final String SHIELD_POLICY_STORE = "shield_policy";
    private static final String ALERT = "alert";
    private static final String INTERVAL = "interval";
    private static final String MALIP_MESSAGE = "mal_ip_message";
    private static final String REPACKAGED_MESSAGE = "repackaged_message";
    private static final String MITM_MESSAGE = "mitm_message";
    private static final String SSL_STRIPPING_MESSAGE = "ssl_stripping_message";
    private static final String NOT_ALLOWED_SSID_MESSAGE = "not_allowed_ssid_message";
    private static final String DEVICE_INTEGRITY_MESSAGE = "device_integrity_message";
    private static final String WHITE_LISTED_SSID = "white_listed_ssid";
    private static final String NOT_ALLOWED_SSID = "not_allowed_ssid";
    private static final String DEVICE_INTEGRITY_MESSAGE_DEFAULT = "Device Integrity: This device is ROOTED, operating system was compromised and safety cannot be guaranteed. Call your administrator";
    private static final String NOT_ALLOWED_SSID_MESSAGE_DEFAULT = "Device is connected to a WiFi that is not allowed by your administrator. Wifi Name - %s";

    private static PolicyStore instance;
    /**
     * All three fields are static, so the context and the policy belong to the process rather than
     * to an instance. The context is whichever one reached getInstance first.
     */
    private static Context context;
    private static ShieldPolicy currentPolicy;

    private PolicyStore() {
    }

    /**
     * Returns an instance of PolicyStore.
     */
    public static PolicyStore getInstance(Context context) {

        if (instance == null) {
            PolicyStore.context = context;
            instance = new PolicyStore();
            //Initialize
            SharedPreferences prefs = PolicyStore.context.getSharedPreferences(SHIELD_POLICY_STORE, Context.MODE_PRIVATE);
            // Missing keys give the defaults passed here: alert false, interval 10, and the same
            // message texts that savePolicy writes for empty messages.
            currentPolicy = new ShieldPolicy(prefs.getBoolean(ALERT, false));
            currentPolicy.setInterval(prefs.getInt(INTERVAL, 10));
            currentPolicy.setMalIpMessage(prefs.getString(MALIP_MESSAGE, "%s might be connecting to malicious server. Data may be shared with unknown attackers. Delete %s."));
            currentPolicy.setRepackagedMessage(prefs.getString(REPACKAGED_MESSAGE, "Threat Detected\n%s is a malicious app. It may harvest sensitive private or company data. Please uninstall this app on the next dialog."));
            currentPolicy.setMitmMessage(prefs.getString(MITM_MESSAGE, "Network Threat Detected\nNew malicious certificate hijacks private and corporate data and send it to unknown destination. Delete the certificates that are unknown or appear suspicious."));
            currentPolicy.setSslStrippingMessage(prefs.getString(SSL_STRIPPING_MESSAGE, "Network Threat detected\n’%s’ tries to downgrade the secure communication. Disconnect from ’%s’."));
            currentPolicy.setNotAllowedSsidMessage(prefs.getString(NOT_ALLOWED_SSID_MESSAGE, "Device is connected to a WiFi that is not allowed by your administrator. Wifi Name - %s"));
            currentPolicy.setDeviceIntegrityMessage(prefs.getString(DEVICE_INTEGRITY_MESSAGE, DEVICE_INTEGRITY_MESSAGE_DEFAULT));
            String[] sWhiteListedSsid = null;
            // Stored SSIDs come back as a Set, so the array order after a reload need not match
            // the order that was saved. A missing key keeps the array null.
            Set<String> whiteListed = prefs.getStringSet(WHITE_LISTED_SSID, null);
            if (whiteListed != null) {
                sWhiteListedSsid = whiteListed.toArray(new String[whiteListed.size()]);
            }
            currentPolicy.setWhiteListedSsids(sWhiteListedSsid);

            String[] sNotAllowedSsid = null;
            Set<String> notAllowed = prefs.getStringSet(NOT_ALLOWED_SSID, null);
            if (notAllowed != null) {
                sNotAllowedSsid = notAllowed.toArray(new String[notAllowed.size()]);
            }
            currentPolicy.setNotAllowedSsids(sNotAllowedSsid);
        }
        return instance;
    }

    /**
     * Persists the given policy.
     */
    public synchronized void savePolicy(ShieldPolicy policy) {
        // A null policy is ignored, and neither the file nor the current policy changes.
        if (policy != null) {
            SharedPreferences prefs = PolicyStore.context.getSharedPreferences(SHIELD_POLICY_STORE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ALERT, policy.isAlert());
            editor.putInt(INTERVAL, policy.getInterval());
            String message;
            // Null and empty messages are both replaced with the default. The replacement is also
            // written into the caller's policy object, so the argument changes as well as the
            // file.
            if (policy.getMalIpMessage() != null && policy.getMalIpMessage().length() > 0) {
                message = policy.getMalIpMessage();
            } else {
                message = "%s might be connecting to malicious server. Data may be shared with unknown attackers. Delete %s.";
            }
            policy.setMalIpMessage(message);
            editor.putString(MALIP_MESSAGE, message);

            if (policy.getMitmMessage() != null && policy.getMitmMessage().length() > 0) {
                message = policy.getMitmMessage();
            } else {
                message = "Network Threat Detected\nNew malicious certificate hijacks private and corporate data and send it to unknown destination. Delete the certificates that are unknown or appear suspicious.";
            }
            policy.setMitmMessage(message);
            editor.putString(MITM_MESSAGE, message);

            if (policy.getRepackagedMessage() != null && policy.getRepackagedMessage().length() > 0) {
                message = policy.getRepackagedMessage();
            } else {
                message = "Threat Detected\n%s is a malicious app. It may harvest sensitive private or company data. Please uninstall this app on the next dialog.";
            }
            policy.setRepackagedMessage(message);
            editor.putString(REPACKAGED_MESSAGE, message);
            //set integrity message

            if (policy.getDeviceIntegrityMessage() != null && policy.getDeviceIntegrityMessage().length() > 0) {
                message = policy.getDeviceIntegrityMessage();
            } else {
                message = DEVICE_INTEGRITY_MESSAGE_DEFAULT;
            }
            policy.setDeviceIntegrityMessage(message);
            editor.putString(DEVICE_INTEGRITY_MESSAGE, message);
            //set not allowed ssid message
            message = NOT_ALLOWED_SSID_MESSAGE_DEFAULT;
            // The not-allowed SSID message is always reset to the default, whatever the incoming
            // policy carried.
            policy.setNotAllowedSsidMessage(message);
            editor.putString(NOT_ALLOWED_SSID_MESSAGE, message);
            //set whitelisted ssid
            if (policy.getWhiteListedSsids() != null) {
                // Converting to a HashSet drops duplicates and order. For example, home, office,
                // home is stored as the two names home and office.
                editor.putStringSet(WHITE_LISTED_SSID, new HashSet<>(Arrays.asList(policy.getWhiteListedSsids())));
            } else {
                // Putting a null set removes the key, so a later reload leaves the array null.
                editor.putStringSet(WHITE_LISTED_SSID, null);
            }
            //set non allowed ssids
            if (policy.getNotAllowedSsids() != null) {
                editor.putStringSet(NOT_ALLOWED_SSID, new HashSet<>(Arrays.asList(policy.getNotAllowedSsids())));
            } else {
                editor.putStringSet(NOT_ALLOWED_SSID, null);
            }

            // apply finishes the disk write asynchronously. The in-memory policy is replaced right
            // after, so getPolicy sees the new values before that write completes.
            editor.apply();
            currentPolicy = policy;

            // savePolicy never persists the SSL stripping message. It only fills it in memory
            // here, when the incoming policy has none.
            if (policy.getSslStrippingMessage() == null) {
                currentPolicy.setSslStrippingMessage("Network Threat detected\n’%s’ tries to downgrade the secure communication. Disconnect from ’%s’.");
            }
        }
    }


    /**
     * Cleans up saved shield policy.
     */
    public synchronized void clear() {
        // Only the file is emptied. currentPolicy keeps the last saved values, so getPolicy is
        // unaffected until a new process's first getInstance rebuilds the policy from defaults.
        SharedPreferences prefs = PolicyStore.context.getSharedPreferences(SHIELD_POLICY_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Retrieves the current shield policy.
     */
    public synchronized ShieldPolicy getPolicy() {
        // Returns the shared object, not a copy, so changes a caller makes to it show in every
        // later getPolicy result.
        return currentPolicy;
    }
}
