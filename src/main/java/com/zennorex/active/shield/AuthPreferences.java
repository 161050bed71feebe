package com.zennorex.active.shield;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AuthPreferences is responsible for saving and loading authenticated types
 * and emails in shared preferences.
 */
public class AuthPreferences {
    /**
     * Saves the auth type and email id to shared prefs.
     *
     * @param context   The context
     * @param auth   AuthType enum
     * @param email  Email id string
     */
    public static void saveAuthType(Context context, AuthType auth, String email) {
	  // Every method opens the same private file, so the key names must match between save and
	  // load.
	  SharedPreferences prefs = context.getSharedPreferences("active_shield_auth_pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // AuthType does not override toString, so this stores the constant name, which is the form
        // valueOf in loadAuthType parses.
        editor.putString("auth_type", auth.toString());
        editor.putString("auth_email", email);
        // apply writes to disk in the background. A load right after it in the same process still
        // sees the new value.
        editor.apply();
    }

    public static AuthType loadAuthType(Context context) {
	  SharedPreferences prefs = context.getSharedPreferences("active_shield_auth_pref", Context.MODE_PRIVATE);
        // A missing key gives UNAUTHENTICATED. A stored string that is not a constant name makes
        // valueOf throw IllegalArgumentException.
        return AuthType.valueOf(prefs.getString("auth_type", AuthType.UNAUTHENTICATED.toString()));
    }

    public static String loadAuthEmail(Context context) {
	  SharedPreferences prefs = context.getSharedPreferences("active_shield_auth_pref", Context.MODE_PRIVATE);
        // Returns null when no email has been saved.
        return prefs.getString("auth_email", null);
    }


    // Saves whether the user logged in as a guest
    public static void saveGuestFlag(Context context, boolean isGuest) {
	  SharedPreferences prefs = context.getSharedPreferences("active_shield_auth_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("auth_guest", isGuest);
        editor.apply();
    }
}
