package core

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.dalnetra.library.UserProfileActivity

/** Cancel in the profile's password dialog (3): the dialog closes and the account is not deleted. */
class PasswordCancelListener(
    action: Int,
    private val dialog: AlertDialog,
    private val activity: UserProfileActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // Resetting to 0 ends the deletion that action 1 of ActivityClickListener started.
        activity.deleteRequested = 0
    }
}
