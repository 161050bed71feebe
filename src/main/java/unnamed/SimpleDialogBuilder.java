package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Collects a SimpleDialogFactory dialog's title, message, positive button and request code, then
 * shows it on the given FragmentManager.
 */
public class SimpleDialogBuilder {
    private final FragmentManager fragmentManager;
    private final Bundle args = new Bundle();

    SimpleDialogBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public SimpleDialogBuilder setTitle(String title) {
        args.putString("title", title);
        return this;
    }

    public SimpleDialogBuilder setMessage(String message) {
        args.putString("message", message);
        return this;
    }

    public SimpleDialogBuilder setPositiveButtonText(String text) {
        args.putString("positive_button", text);
        return this;
    }

    public SimpleDialogBuilder setRequestCode(int requestCode) {
        args.putInt("request_code", requestCode);
        return this;
    }

    public SimpleDialogFactory show() {
        SimpleDialogFactory dialog = new SimpleDialogFactory();
        dialog.setArguments(args);
        dialog.show(fragmentManager, "simple_dialog");
        return dialog;
    }
}
