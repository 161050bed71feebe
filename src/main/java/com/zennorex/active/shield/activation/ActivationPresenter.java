/*
 * Drives a two-step activation. An email is first verified through SignInTask; then an activation
 * code is resolved through CompanyLookupTask to a server URL and user, which are saved in
 * ServerPreferences before the view is told activation succeeded. The verified and configured
 * flags gate each step. The task fields are non-null only while a request runs, so a second click
 * cannot start a duplicate request. Both tasks report back through onVerificationResult and
 * onCompanyResult, which clear the task field and update the view.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;

import com.zennorex.active.shield.setup.ServerPreferences;

public class ActivationPresenter implements CompanyCallback , VerificationListener {
    private Context context ;
    private SignInTask verifyTask ;
    private CompanyLookupTask companyTask ;
    private ActivationView view ;
    private boolean verified = false ;
    private boolean configured = false ;

    public ActivationPresenter(Context context, ActivationView view){
        this.context = context ;
        setView(view);
    }

    public void restoreSavedConfig(){
        String serverUrl = ServerPreferences.getApiUrl(context);
        if( serverUrl != null){
            verified = true;
            configured = true ;
            // A saved URL counts as complete activation. Reusing onCompanyResult makes the view
            // notify the host, and its save step is skipped because a URL already exists.
            onCompanyResult(true, serverUrl, ServerPreferences.getUserId(context));
        }
        else{
            view.setFormState(false);
        }
    }

    private void setView(ActivationView view){
        this.view = view ;
    }

    public void submitEmail(String email){
        if(!verified){
            // Clicks are ignored while a sign-in request is in flight.
            if(verifyTask == null){
                verifyTask = new SignInTask(this);
                verifyTask.execute(new String[]{email});
                view.showProgress() ;
            }
        }
        else{
            // email already verified , shouldn't be here
            onVerificationResult(true);
        }
    }

    public void submitActivationCode(String activationCode){
        // A code is accepted only after the email is verified and before a company has been found.
        if(verified && !configured){
            if(companyTask == null){
                companyTask = new CompanyLookupTask(this);
                companyTask.execute(activationCode);
                view.showProgress();
            }
        }
    }

    @Override
    public void onVerificationResult(boolean valid) {
        view.hideProgress();
        // Clearing the task allows another attempt after a failure.
        verifyTask = null ;
        verified = valid ;
        view.setFormState(valid);
        if(!valid) view.showNotVerified();
    }

    public boolean isVerified(){
        return verified ;
    }

    @Override
    public void onCompanyResult(boolean found, String serverUrl, String user) {
        view.hideProgress();
        companyTask = null ;
        // configured follows found even when the URL or user is null, and that case still shows
        // the invalid-code message.
        configured = found;
        if(!found || serverUrl == null || user == null){
            view.showInvalidCode();
        }
        else{
            if(serverUrl.endsWith("/")){
                serverUrl = serverUrl.substring(0 , serverUrl.length()- 1);
            }
            // An already saved server is kept unchanged, but the host is still told activation
            // succeeded.
            if(ServerPreferences.getApiUrl(context) == null){
                ServerPreferences.saveServerAndUser(context, serverUrl, user);
            }
            view.notifyActivated(true);
        }

    }
}
