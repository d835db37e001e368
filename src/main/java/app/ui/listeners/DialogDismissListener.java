package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

/** The close button of a home story preview (codes 0 and 1 alike): the preview closes. */
public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int action;

    public DialogDismissListener(Dialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Dismiss, not cancel: the dialog's dismiss listeners run, its cancel listeners do not.
        dialog.dismiss();
    }
}
