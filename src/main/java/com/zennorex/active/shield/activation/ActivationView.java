/*
 * Display operations the presenter calls on its screen; ActivationFragment implements them.
 */
package com.zennorex.active.shield.activation;

public interface ActivationView {
    public void showProgress();
    public void setFormState(boolean verified);
    public void hideProgress() ;
    public void notifyActivated(boolean activated);
    public void showNotVerified() ;
    public void showInvalidCode() ;
}
