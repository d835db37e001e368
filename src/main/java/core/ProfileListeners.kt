package core

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseUser

/** A sign-in (0) or a reload of the user (1) ended: the profile shows who is signed in now. */
class AuthListener<T>(private val activity: UserProfileActivity, action: Int) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        // A failure is only shown; the profile is redrawn either way from whoever is signed in
        // now.
        if (!task.isSuccessful) Toast.makeText(activity, task.exception?.message, Toast.LENGTH_SHORT).show()
        activity.updateUi(activity.firebaseAuth.currentUser)
    }
}

/** Google's sign-out ended: the profile shows the signed-out state. */
class SignOutListener(private val activity: UserProfileActivity) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // The task's result is not checked: the profile always shows the signed-out state.
        activity.updateUi(null)
    }
}

/** The user confirmed who they are: the deletion goes on; a refused confirmation stops it. */
class ReauthenticationListener(private val activity: UserProfileActivity) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // Only a successful confirmation deletes the user's data; on failure the message shows and
        // deleteRequested is left unchanged.
        if (task.isSuccessful) {
            activity.deleteUserData()
        } else {
            Toast.makeText(activity, task.exception?.message, Toast.LENGTH_SHORT).show()
        }
    }
}

/** The verification e-mail was sent, or could not be. */
class VerificationMailListener(
    private val activity: UserProfileActivity,
    private val user: FirebaseUser,
    action: Int
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // The progress bar is hidden on both outcomes.
        activity.progressBar.visibility = View.GONE
        // The verification string takes the user's e-mail as its argument.
        val message = if (task.isSuccessful) activity.getString(R.string.verification_sent, user.email) else task.exception?.message
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}

/** Confirm in the password dialog: the user confirms who they are with the password typed. */
class PasswordListener(
    private val user: FirebaseUser,
    private val passwordText: EditText,
    private val activity: UserProfileActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val password = passwordText.text.toString()
        // Firebase takes no empty password.
        if (password.isEmpty()) {
            passwordText.error = activity.getString(R.string.enter_password)
            // The dialog stays open so the user can type again.
            return
        }
        // Closed before the request, so the result arrives as a toast or as the deletion.
        dialog.dismiss()
        // email!! throws for a user without an e-mail; this password route fits only accounts that
        // have one.
        user.reauthenticate(EmailAuthProvider.getCredential(user.email!!, password))
            .addOnCompleteListener(ReauthenticationListener(activity))
    }
}

/** "Reauthenticate" in the old-sign-in message: the user is signed out to sign in again. */
class DialogListener(private val activity: UserProfileActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Signing out lets the user sign in again before retrying the deletion.
        activity.signOut()
    }
}

/** Cancel in the old-sign-in message: the account is not deleted. */
class DialogCancelListener(private val activity: UserProfileActivity, action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Resetting to 0 ends the pending deletion; the dialog closes itself.
        activity.deleteRequested = 0
    }
}
