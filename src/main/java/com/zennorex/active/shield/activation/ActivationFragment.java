/*
 * Hosts the activation form and acts as the presenter's view. It builds an ActivationPresenter in
 * onCreate and wires the button to a click listener that reads the fields and calls the presenter.
 * It shows the presenter's callbacks as a progress dialog, as toasts, and as a form that switches
 * between an email-verify step and an activation-code step. The hosting activity must implement
 * ActivationListener, which receives the final result through notifyActivated. The presenter is
 * created before the views exist, so restoreSavedConfig waits until onCreateView has found every
 * view, because restoring may at once call hideProgress, setFormState or notifyActivated.
 */
package com.zennorex.active.shield.activation;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zennorex.active.shield.R;

public class ActivationFragment extends Fragment implements ActivationView{
    public static final String logTag = ActivationFragment.class.getSimpleName();
    EditText firstNameField ;
    EditText lastNameField ;
    EditText emailField;

    View activationCodeLayout ;
    EditText activationCodeField ;
    Button activateButton ;

    ActivationPresenter presenter ;
    ProgressDialog progressDialog ;
    ActivationListener activityListener;

    public ActivationFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments Bundle is empty; nothing in the fragment reads it.
     */
    public static ActivationFragment newInstance() {
        ActivationFragment fragment = new ActivationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps the application context, which outlives this fragment, and uses the
        // fragment itself as its view.
        presenter = new ActivationPresenter(getActivity().getApplicationContext() , this);
        if(progressDialog == null){
            // The dialog is built with the activity context, since a dialog must be attached to an
            // activity window rather than the application context.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Verifying ...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_email, container, false);
        firstNameField = (EditText) view.findViewById(R.id.first_name);
        lastNameField = (EditText) view.findViewById(R.id.last_name);
        emailField = (EditText) view.findViewById(R.id.email_address);

        activationCodeLayout = view.findViewById(R.id.activation_code_ui);
        activationCodeField = (EditText) view.findViewById(R.id.activation_code);
        activateButton = (Button) view.findViewById(R.id.activate_shield);
        // The listener reads this fragment's package-private fields and presenter directly, so
        // every field must be assigned before the first click can arrive.
        activateButton.setOnClickListener(new ActivationFragmentClickListener(this));

        // This must follow the view lookups above: with a saved server URL it calls straight back
        // into hideProgress and notifyActivated; otherwise it calls setFormState(false), which
        // touches activationCodeLayout and activateButton.
        presenter.restoreSavedConfig();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // ActivationListener, so attaching to such an activity fails immediately.
        activityListener = (ActivationListener) activity ;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a result that arrives after detaching is dropped by notifyActivated instead
        // of reaching a gone activity.
        activityListener = null ;
    }

    @Override
    public void showProgress() {
        // The isShowing guards make repeated show or hide calls harmless, for example a
        // hideProgress during restore when nothing was shown.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void showNotVerified() {
        // getActivity() is null once the fragment is detached; the toast is then skipped.
        if(getActivity()!= null){
            Toast.makeText(getActivity() , "Account is not verified, try again or call your administrator" , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showInvalidCode() {
        if(getActivity()!= null){
            Toast.makeText(getActivity().getApplicationContext(), "Incorrect Activation Code!" , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setFormState(boolean verified) {
        // Once verified, the identity fields are locked, the code entry appears, and the button
        // label becomes Activate. The unverified branch does not re-enable the name and email
        // fields.
        if(verified){
            firstNameField.setEnabled(false);
            lastNameField.setEnabled(false);
            emailField.setEnabled(false);
            activationCodeLayout.setVisibility(View.VISIBLE);
            activateButton.setText("Activate");
        }
        else{
            activationCodeLayout.setVisibility(View.GONE);
            activateButton.setText("Verify");
        }
    }

    @Override
    public void notifyActivated(boolean success) {
        // A null listener means the fragment is detached, and the result is then dropped.
        if(activityListener != null){
            activityListener.onActivated(success);
        }
    }

}
