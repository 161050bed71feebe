package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * A dialog with a title, a message and a positive button. The hosting activity receives the click
 * through DialogButtonListener and a cancel through DialogCancelListener, with the request code.
 */
public class SimpleDialogFactory extends DialogFragment {

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int requestCode = getArguments().getInt("request_code");
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getArguments().getString("positive_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof DialogButtonListener) {
                            ((DialogButtonListener) getActivity()).onPositiveButtonClicked(requestCode);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof DialogCancelListener) {
            ((DialogCancelListener) getActivity()).onCancelled(getArguments().getInt("request_code"));
        }
    }
}
