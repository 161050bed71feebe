/*
 * Routes clicks on the activate button by the presenter's verified flag: before verification it
 * checks the name and email fields and submits the trimmed email; after verification it submits
 * the activation code.
 */
package com.zennorex.active.shield.activation;

import android.view.View;
import android.widget.Toast;

class ActivationFragmentClickListener implements View.OnClickListener {
    final ActivationFragment fragment ;
    ActivationFragmentClickListener(ActivationFragment f){
        fragment = f ;
    }
    @Override
    public void onClick(View v) {
        if(!fragment.presenter.isVerified()){
            // Lengths are checked on the untrimmed text, so a field holding only spaces passes.
            // Only the email is trimmed, and the name values are never sent.
            if(fragment.emailField.getText().toString().length() > 0 && fragment.firstNameField.getText().toString().length() >0 && fragment.lastNameField.getText().toString().length() > 0){
                fragment.presenter.submitEmail(fragment.emailField.getText().toString().trim());
            }
            else{
                Toast.makeText(fragment.getActivity().getApplicationContext() , "Invalid Input!" , Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if(fragment.activationCodeField.getText().toString().length() >0) {
                // The code is sent exactly as typed, without trimming.
                fragment.presenter.submitActivationCode(fragment.activationCodeField.getText().toString());
            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(), "Please enter valid activation code", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
