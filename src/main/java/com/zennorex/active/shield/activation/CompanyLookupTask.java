/*
 * Resolves an activation code to a server URL and user name on a background thread and hands the
 * pair to a CompanyCallback on the main thread. lookupCompany yields a two-element array or null,
 * and deliverResult turns that into a found or not-found callback.
 */
package com.zennorex.active.shield.activation;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.HttpResponse;
import unnamed.Logger;
import unnamed.NetworkException;

public class CompanyLookupTask extends AsyncTask<String, Void, String[]> {
    private static final String logTag = CompanyLookupTask.class.getSimpleName();
    private CompanyCallback callback;
    @Override
    protected String[] doInBackground(String... params) {
        return lookupCompany(params[0]);
    }

    @Override
    protected void onPostExecute(String[] strings) {
        deliverResult(strings);
    }

    public CompanyLookupTask(CompanyCallback callback){
        this.callback = callback ;
    }
    protected String[] lookupCompany(String...code){
        String COMPANY_LOOKUP_URL = "https://attack.activation-service.example/api/v1/workspace/company?code=";
        try {
            // The code is URL-encoded as UTF-8 so characters such as spaces or "&" stay inside the
            // query value.
            HttpResponse response = ConnectivityHelper.get(COMPANY_LOOKUP_URL + URLEncoder.encode(code[0], "UTF-8"));
            if(response.statusCode == 200){
                JSONObject object = new JSONObject(response.body);
                // A body that has "url" but lacks "username" makes getString throw JSONException,
                // which is caught below and ends in null.
                if(object.has("url")){
                    return new String[]{object.getString("url") ,  object.getString("username")};
                }
            }
        } catch (IOException | JSONException | NetworkException e) {
            // Every network or parse failure is logged and falls through to null.
            Logger.error(logTag , "" , e);
        }

        return null ;
    }

    protected void deliverResult(String[] info){
        // null stands for a non-200 status, a body without "url", or any caught exception; each
        // reaches the callback as not found.
        if(info == null || info.length != 2){
            // activation code is invalid !
            callback.onCompanyResult(false, null, null);
        }
        else{
            callback.onCompanyResult(true,info[0] , info[1]);
        }
    }
}
