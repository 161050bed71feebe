package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.zennorex.active.shield.setup.ServerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean registered() {
        return app.getSharedPreferences("server_registration_pref", Context.MODE_PRIVATE).getBoolean("is_registered", false);
    }

    private void setRegistered() {
        app.getSharedPreferences("server_registration_pref", Context.MODE_PRIVATE).edit().putBoolean("is_registered", true).commit();
    }

    private static boolean change(Preference preference, Object value) {
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** Shows the saved server whole; a valid new address or a server type change unregisters and is kept. */
    @Test
    public void showsSavedServerAndSavesChanges() {
        ServerPreferences.saveServerAndUser(app, "https://ko.activation-service.example", "user-1");
        setRegistered();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_content);
        EditTextPreference address = (EditTextPreference) fragment.findPreference(app.getString(R.string.pref_server_address_key));
        SwitchPreference onPremise = (SwitchPreference) fragment.findPreference(app.getString(R.string.pref_server_type));

        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("https://ko.activation-service.example", address.getText());
        assertEquals("https://ko.activation-service.example/api/v1/", ServerPreferences.getApiUrl(app));
        assertTrue(onPremise.isChecked());

        assertFalse(change(address, "http://new.example.org"));
        assertFalse(change(address, "ftp://new.example.com"));
        assertTrue(registered());
        assertTrue(change(address, "http://new.example.com"));
        assertEquals("http://new.example.com/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("user-1", ServerPreferences.getUserId(app));
        assertFalse(registered());

        setRegistered();
        assertTrue(change(onPremise, false));
        assertFalse(registered());
    }

    /** Within one visit each accepted change is what the next one is compared with, as typed and tapped by the user. */
    @Test
    public void laterChangesCompareWithTheLastSavedValue() {
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "user-1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_content);
        EditTextPreference address = (EditTextPreference) fragment.findPreference(app.getString(R.string.pref_server_address_key));
        SwitchPreference onPremise = (SwitchPreference) fragment.findPreference(app.getString(R.string.pref_server_type));

        type(address, "http://corp.example.com/");
        assertEquals("http://corp.example.com/", address.getSummary());
        type(address, "http://shield.example.com");
        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));

        ReflectionHelpers.callInstanceMethod(onPremise, "onClick");
        assertFalse(ServerPreferences.isServerOnPremise(app));
        ReflectionHelpers.callInstanceMethod(onPremise, "onClick");
        assertTrue(ServerPreferences.isServerOnPremise(app));
    }

    /** Types into the address dialog and presses OK. */
    private static void type(EditTextPreference preference, String text) {
        preference.getEditText().setText(text);
        ReflectionHelpers.callInstanceMethod(preference, "onDialogClosed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }
}
