/*
 * Gates entry to MainActivity behind either a Google sign-in or a guest choice. onCreate skips
 * straight to MainActivity when the stored auth type is AUTHENTICATED; otherwise it builds a
 * GoogleApiClient for the Plus API with this activity as both listeners. Pressing sign in calls
 * connectClient, which shows a progress dialog and connects. onConnected saves the account name
 * and moves on. onConnectionFailed may launch a resolution whose result comes back through
 * onActivityResult to connect again. onResume checks that Google Play services are usable, and
 * onStop disconnects the client.
 */
package com.zennorex.active.shield;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import unnamed.ConnectivityHelper;
import unnamed.Logger;

public class SocialAuthActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private SignInButton signInButton;
    private Button guestSignInButton;
    private ProgressDialog progressDialog;
    /**
     * True while a resolution screen is open, so further failures during that time show the error
     * toast instead of starting another resolution.
     */
    private boolean resolvingError;

    GoogleApiClient apiClient;
    Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_auth);

        guestSignInButton = (Button) findViewById(R.id.guest_sign_in);
        guestSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest sign-in needs no network or client: it records the flag and moves on at
                // once.
                AuthPreferences.saveGuestFlag(getApplicationContext(), true);
                launchMainActivity();
            }
        });

        signInButton =  (SignInButton)findViewById(R.id.sign_in_button);
        signInButton.setColorScheme(SignInButton.COLOR_LIGHT);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first so an offline tap only shows a toast. A tap while
                // the client is already connected does nothing.
                if (ConnectivityHelper.isConnected(getApplicationContext())) {
                    if (!apiClient.isConnected()) {
                        connectClient();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Signing in...");

        AuthType authType = AuthPreferences.loadAuthType(getApplicationContext());

        // Any stored type other than AUTHENTICATED builds the client. An authenticated user never
        // gets a client, because the activity moves on straight away.
        if (authType != AuthType.AUTHENTICATED) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(Plus.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();

        } else {
            launchMainActivity();
        }
    }

    final void connectClient() {
        // Checking isShowing keeps repeat calls, such as a reconnect after suspension or after a
        // resolution, from showing the dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        apiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        int availableGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        // Any result other than SUCCESS shows the Play services error dialog.
        if (availableGooglePlayServices != ConnectionResult.SUCCESS) {

            // The dialog is created once and kept, so a later resume reshows the same dialog if it
            // was dismissed.
            if (errorDialog != null) {
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
            } else {
                errorDialog = GooglePlayServicesUtil.getErrorDialog(availableGooglePlayServices, this, 3005);

                // Not cancelable, so the back button does not dismiss it.
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnects only when connected, so an attempt still in progress is left running.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the startIntentSenderForResult call below. Only a resolved error
        // connects again; a cancelled one ends the sign-in. resolvingError is cleared so a later
        // failure can start a new resolution.
        if (requestCode == 0) {
            resolvingError = false;
            if (resultCode != RESULT_OK) {
                progressDialog.dismiss();
            } else if (!apiClient.isConnecting()) {
                connectClient();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.log("SocialAuthActivity", "connected");
        String name = Plus.AccountApi.getAccountName(apiClient);
        // Storing AUTHENTICATED with the account name makes later launches of this activity skip
        // straight to MainActivity.
        AuthPreferences.saveAuthType(getApplicationContext(), AuthType.AUTHENTICATED, name);
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "signed in as " + name, Toast.LENGTH_LONG).show();
        launchMainActivity();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is re-established at once, which also reshows the progress dialog
        // if it had been closed.
        connectClient();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Only one resolution runs at a time, and only errors that have a resolution get one.
        // Anything else ends the attempt with a toast and closes the progress dialog.
        if (!resolvingError && connectionResult.hasResolution()) {
            try {
                resolvingError = true;
                startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException sendIntentException) {
                // If the resolution intent cannot be sent, the flag is cleared and a plain
                // reconnect is tried.
                resolvingError = false;
                connectClient();
            }
        } else {
            //handle error
            Toast.makeText(getApplicationContext(), "Unable to Sign In", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    }

    final void launchMainActivity() {
        // finish removes this screen, so pressing back from MainActivity does not return to
        // sign-in.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

}
