/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: it signs in
 * nobody by itself. Only a test's own call gives it an account (addAccountForTest, with the
 * account's password or Google id token); a sign-in or re-authentication then succeeds with that
 * secret and fails with any other. No e-mail is sent.
 */
package com.google.firebase.auth

import android.net.Uri

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set
    private var account: FirebaseUser? = null
    private var secret: String? = null

    /** For tests only: the one account there is. */
    fun addAccountForTest(user: FirebaseUser, secret: String) {
        account = user
        this.secret = secret
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = accountOf(credential) ?: return Tasks.forException(FirebaseAuthException("The credential is not valid."))
        user.metadata = FirebaseUserMetadata(System.currentTimeMillis())
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        signInWithCredential(EmailAuthProvider.getCredential(email, password))

    fun signOut() {
        currentUser = null
    }

    internal fun accountOf(credential: AuthCredential): FirebaseUser? = account?.takeIf { user ->
        credential.secret == secret && (credential.email == null || credential.email == user.email) &&
                user.providerData.any { it.providerId == credential.provider }
    }

    internal fun remove(user: FirebaseUser) {
        if (account === user) account = null
        if (currentUser === user) currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(
    val uid: String,
    val email: String?,
    val displayName: String?,
    val photoUrl: Uri?,
    val providerData: List<UserInfo>
) {
    var isEmailVerified = false
    var metadata: FirebaseUserMetadata? = null

    fun reload(): Task<Void> = Tasks.forResult(null)

    fun sendEmailVerification(): Task<Void> = Tasks.forResult(null)

    fun reauthenticate(credential: AuthCredential): Task<Void> =
        if (FirebaseAuth.getInstance().accountOf(credential) === this) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("The credential is not valid."))

    fun delete(): Task<Void> {
        FirebaseAuth.getInstance().remove(this)
        return Tasks.forResult(null)
    }
}

class UserInfo(val providerId: String)

class FirebaseUserMetadata(val lastSignInTimestamp: Long)

class AuthResult(val user: FirebaseUser)

class AuthCredential internal constructor(val provider: String, val email: String?, val secret: String?)

class FirebaseAuthException(message: String) : Exception(message)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", null, idToken)
}

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential("password", email, password)
}
