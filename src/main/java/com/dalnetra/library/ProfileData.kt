package com.dalnetra.library

import android.widget.Toast

import kotlinx.coroutines.Deferred

/**
 * Once the server has deleted the user's data, the account itself is deleted and the profile
 * shows the signed-out state. Without an answer the account stays.
 */
suspend fun deleteData(request: Deferred<String?>, activity: UserProfileActivity) {
    // A null answer means the server was not reached; nothing is cleared and the account stays.
    if (request.await() == null) {
        Toast.makeText(activity, activity.getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show()
        return
    }
    // Cleared before the account deletion. Sign-out runs once the deletion completes, whether or
    // not it succeeded.
    activity.deleteRequested = 0
    activity.firebaseAuth.currentUser?.delete()?.addOnCompleteListener { activity.signOut() }
}
