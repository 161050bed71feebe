/*
 * Posts an email address as JSON to the sign-in endpoint on a background thread, then reports to a
 * VerificationListener on the main thread whether the server answered 200. The raw AsyncTask type
 * means parameters arrive as Object[] and results as Object, and both are cast.
 */
package com.zennorex.active.shield.activation;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.HttpResponse;
import unnamed.Logger;

public class SignInTask extends AsyncTask {
    private static final String logTag = SignInTask.class.getSimpleName();
    VerificationListener listener ;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works because ActivationPresenter calls execute with a String[], which the raw
        // varargs parameter receives as that same array.
        return requestSignIn((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onSignInResult((Boolean) o);
    }

    public SignInTask(VerificationListener listener){
        this.listener = listener ;
    }

    protected Boolean requestSignIn(String... email){
        String SIGN_IN_URL = "https://attack.activation-service.example/api/v1/workspace/signin";
        JSONObject emailObject = new JSONObject();
        try {
            // The request body is {"email": "<address>"}.
            emailObject.put("email" , email[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse response = ConnectivityHelper.post(SIGN_IN_URL, emailObject.toString(), ConnectivityHelper.contentType);
            // Only status 200 counts as verified; every other status, including redirects, yields
            // false.
            if(response.statusCode == 200){
                return true ;
            }
            else{
                return false ;
            }
        } catch (IOException | JSONException e) {
            // A network or JSON failure is logged and ends in false.
            Logger.error(logTag , "" , e);
        }
        return false ;

    }

    protected void onSignInResult(Boolean success){
        listener.onVerificationResult(success);
    }
}
