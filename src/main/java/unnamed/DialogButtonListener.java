package unnamed;

/**
 * Implemented by an activity that shows a SimpleDialogFactory dialog: receives its button clicks
 * with the dialog's request code.
 */
public interface DialogButtonListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
