/*
 * Shows the server address and server type preferences, loading the saved values into fields and
 * widgets on create and accepting edits through two change listeners. An accepted change first
 * unregisters through ServerRegistrationManager. The address listener then saves the new server
 * together with the existing user id. A listener that returns false rejects the change, so the
 * widget keeps its old value and nothing is saved.
 */
package com.zennorex.active.shield;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.active.shield.setup.ServerRegistrationManager;

import unnamed.Logger;

/**
 * Provides a UI for editing registration preferences
 *
 */
public class SettingsFragment extends PreferenceFragment {

    String serverAddress;
    boolean serverType;

    ServerRegistrationManager setupHelper;
    EditTextPreference serverAddressPref;
    SwitchPreference serverTypePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference hierarchy must be inflated before findPreference runs, or the lookups
        // below return null.
        addPreferencesFromResource(R.xml.preferences);

        setupHelper = new ServerRegistrationManager(getActivity().getApplicationContext());

        serverAddressPref = (EditTextPreference) findPreference(getString(R.string.pref_server_address_key));
        serverTypePref = (SwitchPreference) findPreference(getString(R.string.pref_server_type));

        // These fields keep the saved values. Both listeners compare new input against them and
        // update them when they accept a change.
        serverAddress = getServerAddress();
        serverType = isServerOnPremise();

        serverAddressPref.setText(serverAddress);
        // With no saved address, the summary is left as the resource defines it.
        if (serverAddress != null) {
            serverAddressPref.setSummary(serverAddress);
        }

        serverTypePref.setChecked(serverType);

        serverAddressPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (preference instanceof EditTextPreference) {

                    if (preference.getKey().equals(getString(R.string.pref_server_address_key))) {

                        String server = (String)newValue;
                        // Only values starting with "http" and ending in ".com" or ".com/" are
                        // accepted. An "https" address for a ".com" host passes. A host ending
                        // ".org", or a value starting "HTTP", is rejected because the check is
                        // case-sensitive.
                        if (server.startsWith("http") && (server.endsWith(".com") || server.endsWith(".com/") )) {

                            // Entering the address that is already saved returns false, so no
                            // unregister or save happens.
                            if(!server.equals(serverAddress)) {
                                Logger.debug("SettingsFragment", newValue.toString());

                                // The current registration is dropped before the new server is
                                // saved, and the stored user id is carried over unchanged.
                                setupHelper.unregister();
                                ServerPreferences.saveServerAndUser(getActivity().getApplicationContext(), server, ServerPreferences.getUserId(getActivity().getApplicationContext()));
                                serverAddress = server;
                                preference.setSummary(server);
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        });

        serverTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (preference instanceof SwitchPreference) {

                    if (preference.getKey().equals(getString(R.string.pref_server_type))) {

                        // A SwitchPreference reports its new state as a Boolean, which is unboxed
                        // here.
                        boolean newType = (boolean) newValue;
                        // Only a real toggle unregisters. Returning true lets the preference
                        // framework store the new switch state, because this listener does not
                        // save the type itself.
                        if(newType != serverType){
                            setupHelper.unregister();
                            serverType = newType;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns the saved server address as it was saved, or null if none is saved.
     */
    public String getServerAddress() {

        String server = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getString(getString(R.string.pref_server_address_key), null);

        if(server != null) {
            Logger.info("SettingsFragment", server);
        }

        return server;
    }

    public boolean isServerOnPremise() {

        // Reads the server type through ServerPreferences, not directly from the switch's stored
        // value.
        return ServerPreferences.isServerOnPremise(getActivity().getApplicationContext());
    }
}
