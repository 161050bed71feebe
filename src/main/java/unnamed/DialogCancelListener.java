package unnamed;

/**
 * Implemented by an activity that shows a SimpleDialogFactory dialog: told when the dialog is
 * cancelled (back key or touch outside), with its request code.
 */
public interface DialogCancelListener {
    void onCancelled(int requestCode);
}
