/*
 * Checks the user profile screen, reached from the home screen through settings, against the
 * Firebase Auth and Google Sign-In classes' test hooks addAccountForTest and accountForTest.
 * account() registers one user with a single provider and a secret that later sign-ins must match.
 * signOut() runs after every test and clears both the auth user and the Google account, so no
 * sign-in carries over. Tests cover Google and email sign-in, sign-out, the verification mail, the
 * profile's links and account deletion. They check which layouts are visible, the stored
 * preferences and the test server's recipes, comments and photos.
 */
package com.dalnetra.library

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.FirebaseUserMetadata
import com.google.firebase.auth.UserInfo

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ProfileTest : AppTestBase() {
    /**
     * A getter, so each use reads FirebaseAuth.getInstance() again rather than keeping one
     * instance.
     */
    private val auth get() = FirebaseAuth.getInstance()

    private fun account(provider: String, secret: String): FirebaseUser {
        // The photo address points at the test server, so it can later be compared with the stored
        // photourl.
        val user = FirebaseUser("uid-1", "cook@mail.example", "Ada Cook", Uri.parse(server.url() + "images/ada.jpg"), listOf(UserInfo(provider)))
        auth.addAccountForTest(user, secret)
        return user
    }

    /** The profile, reached from the home screen through the settings' account entry. */
    private fun profile(): ActivityController<UserProfileActivity> {
        val home = openHome()
        home.settingsbtn.performClick()
        val settings = opened(home, SettingsActivity::class.java)
        settings.accountLinearlayout.performClick()
        // Built from the intent the account entry started, so the profile gets what the app passes
        // it.
        return Robolectric.buildActivity(UserProfileActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
    }

    @After
    fun signOut() {
        auth.signOut()
        GoogleSignIn.accountForTest = null
    }

    @Test
    fun googleSignInShowsTheAccountAndSignOutForgetsIt() {
        account("google.com", "token-1")
        // Given the same token as the secret account() registered, so signing in with this Google
        // account reaches that user.
        GoogleSignIn.accountForTest = GoogleSignInAccount("g-1", "token-1")
        val profile = profile().get()
        assertEquals(View.VISIBLE, profile.signInButton.visibility)
        profile.signInButton.performClick()
        val signIn = shadowOf(profile).nextStartedActivityForResult
        shadowOf(profile).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        waitFor { profile.titleText.text.toString() == "Ada Cook" }
        assertEquals(View.VISIBLE, profile.profileLayout.visibility)
        assertEquals(View.VISIBLE, profile.verifyEmailLayout.visibility)
        assertEquals("cook@mail.example", prefs.getString("email", ""))
        assertEquals(server.url() + "images/ada.jpg", prefs.getString("photourl", ""))

        profile.signOutButton.performClick()
        waitFor { profile.signInButton.visibility == View.VISIBLE }
        assertNull(auth.currentUser)
        // The default x tells an emptied displayname apart from a missing key: only a stored empty
        // string returns "".
        assertEquals("", prefs.getString("displayname", "x"))
    }

    @Test
    fun profileLinksOpenMyRecipesMyImagesAndTheCommunity() {
        val profile = profile().get()
        profile.uploadRecipeImage.performClick()
        assertEquals(MyRecipesGridActivity::class.java.name, shadowOf(profile).nextStartedActivity.component?.className)
        profile.recipeImagesView.performClick()
        assertEquals(MyRecipeImagesActivity::class.java.name, shadowOf(profile).nextStartedActivity.component?.className)
        profile.communityImage.performClick()
        val community = Robolectric.buildActivity(CommentsActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        // The community screen is marked by frompage, and a comment posted there carries an empty
        // recipe id because it belongs to no recipe.
        assertEquals("community", community.intent.getStringExtra("frompage"))
        waitFor { community.progressBar.visibility == View.GONE }
        community.commentInput.setText("Any tips for crispy pancakes?")
        community.sendButton.performClick()
        waitFor { community.comments.size == 1 }
        assertEquals("", community.comments[0].recipeId)
    }

    @Test
    fun cancelledGoogleSignInLeavesNobodySignedIn() {
        account("google.com", "token-1")
        val profile = profile().get()
        profile.signInButton.performClick()
        // A cancelled result with no Google account set leaves nobody signed in and the profile
        // layout hidden.
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        assertNull(auth.currentUser)
        assertEquals(View.GONE, profile.profileLayout.visibility)
    }

    @Test
    fun emailSignInRefusesEmptyFieldsAndAWrongPassword() {
        account("password", "secret-1")
        val controller = profile()
        val profile = controller.get()
        profile.emailSignInButton.performClick()
        val login = opened(profile, AllProfileEmailLoginActivity::class.java)
        val email = login.findViewById<EditText>(R.id.login_email)
        val password = login.findViewById<EditText>(R.id.login_password)
        val button = login.findViewById<View>(R.id.login_button)
        email.setText("cook@mail.example")
        // The password is still empty, so the click only shows the toast and signs nobody in.
        button.performClick()
        assertEquals(login.getString(R.string.enter_email_password), ShadowToast.getTextOfLatestToast())
        password.setText("wrong")
        button.performClick()
        // A wrong password is reported by the auth failure's own message, not by a string
        // resource.
        waitFor { ShadowToast.getTextOfLatestToast() == "The credential is not valid." }
        assertNull(auth.currentUser)
        password.setText("secret-1")
        button.performClick()
        waitFor { login.isFinishing }
        // Cycling the profile through stop and restart runs its resume path, which shows the user
        // the login screen signed in.
        controller.pause().stop().restart().start().resume()
        assertEquals("Ada Cook", profile.titleText.text.toString())
    }

    @Test
    fun verificationMailIsSentToTheSignedInAddress() {
        account("password", "secret-1")
        // Signed in before the profile is built, so it opens with that user.
        auth.signInWithEmailAndPassword("cook@mail.example", "secret-1")
        val profile = profile().get()
        profile.verifyEmailButton.performClick()
        // The toast fills the signed-in address into the verification_sent string.
        waitFor { ShadowToast.getTextOfLatestToast() == profile.getString(R.string.verification_sent, "cook@mail.example") }
        assertEquals(View.GONE, profile.progressBar.visibility)
    }

    @Test
    fun deletingTheAccountAsksForThePasswordThenDeletesTheDataAndTheAccount() {
        account("password", "secret-1")
        auth.signInWithEmailAndPassword("cook@mail.example", "secret-1")
        // Recipes, a comment and a photo are seeded for two addresses; only the signed-in user's
        // recipe, comment and photo should be deleted with the account.
        server.userRecipes["1"] = mapOf("id" to "1", "source" to "cook@mail.example")
        server.userRecipes["2"] = mapOf("id" to "2", "source" to "other@mail.example")
        server.comments += mutableMapOf("recipeid" to "", "email" to "cook@mail.example")
        server.photos += arrayOf("4", server.url() + "images/up.jpg", "Ada Cook", "cook@mail.example")
        val profile = profile().get()
        profile.deleteAccountView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val password = dialog.findViewById<EditText>(R.id.password_text)!!
        // Confirming with an empty password sets an error on the field and leaves the dialog open.
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        assertNotNull(password.error)
        assertTrue(dialog.isShowing)
        password.setText("secret-1")
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        waitFor { auth.currentUser == null && profile.signInButton.visibility == View.VISIBLE }
        assertEquals(listOf("2"), server.userRecipes.keys.toList())
        assertTrue(server.comments.isEmpty() && server.photos.isEmpty())
        // The deleted account can no longer sign in with its old password.
        assertFalse(auth.signInWithEmailAndPassword("cook@mail.example", "secret-1").isSuccessful)
    }

    @Test
    fun deletingAfterAnOldSignInAsksToSignInAgainAndKeepsTheAccount() {
        val user = account("password", "secret-1")
        auth.signInWithEmailAndPassword("cook@mail.example", "secret-1")
        // Sets the user's sign-in metadata 11 × 60 × 1000 = 660000 ms, eleven minutes, before now,
        // so deleting asks for a new sign-in instead.
        user.metadata = FirebaseUserMetadata(System.currentTimeMillis() - 11 * 60 * 1000)
        server.userRecipes["1"] = mapOf("id" to "1", "source" to "cook@mail.example")
        val profile = profile().get()
        profile.deleteAccountView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(findByText(dialog.window!!.decorView, profile.getString(R.string.reauthentication_message)))
        // Accepting the prompt signs the user out; the recipe and the account stay, as the later
        // successful sign-in shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { profile.signInButton.visibility == View.VISIBLE }
        assertNull(auth.currentUser)
        assertEquals(listOf("1"), server.userRecipes.keys.toList())
        assertTrue(auth.signInWithEmailAndPassword("cook@mail.example", "secret-1").isSuccessful)
    }
}
