/*
 * Shows the user's profile and handles account actions: Google sign-in through Firebase, sign-out,
 * email verification, reauthentication and deleting the account's data. onCreate picks the theme
 * from the "theme_selection" preference, binds the views, loads images from the content server and
 * wires the click handlers. onStart then passes the current Firebase user to updateUi, which
 * switches between signed-in and signed-out views and copies the user's details into the "pref"
 * SharedPreferences. Google sign-in returns through onActivityResult under request code 9001.
 * Asynchronous results go to listener objects that are built with this activity and an integer
 * code.
 */
package com.dalnetra.library

import config.AppConfig

import core.ActivityClickListener
import core.AuthListener
import core.DialogCancelListener
import core.DialogListener
import core.PasswordCancelListener
import core.PasswordListener
import core.ReauthenticationListener
import core.SignOutListener
import core.VerificationMailListener

import common.CacheDatabase

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserProfileActivity : AppCompatActivity() {
    /**
     * Set to the current user's uid by updateUi and reset to "" by signOut; as lateinit, reading
     * it before either of them runs throws.
     */
    lateinit var uid: String
    lateinit var preferences: SharedPreferences
    /**
     * 1 makes onCreate apply CustomBlackTheme and 0 makes it apply CustomDarkTheme; onCreate fixes
     * it before setContentView.
     */
    var themeMode = 0
    lateinit var alertDialog: Dialog
    lateinit var dialog: Dialog
    lateinit var deleteAccountView: TextView
    lateinit var cloudImage: ImageView
    lateinit var cloudText: TextView
    lateinit var signInButton: SignInButton
    lateinit var signOutButton: Button
    lateinit var emailSignInButton: Button
    lateinit var verifyEmailButton: Button
    lateinit var verifyEmailLayout: LinearLayout
    lateinit var titleText: TextView
    lateinit var profileLayout: RelativeLayout
    lateinit var googleIcon: ImageView
    lateinit var uploadRecipeImage: ImageView
    lateinit var communityImage: ImageView
    lateinit var recipeImagesView: ImageView
    lateinit var profileBackground: ImageView
    lateinit var termsAndPrivacyText: TextView
    /**
     * Paths such as "images/chefback.webp" are appended without a separator, so the value must end
     * with "/", as the fallback does.
     */
    lateinit var contentServer: String
    lateinit var toolbar: Toolbar
    lateinit var helper: CacheDatabase
    /**
     * Read only by deleteUserData: 1 runs the server-side deletion, and any other value, including
     * the default 0, reloads the user instead.
     */
    var deleteRequested = 0
    lateinit var firebaseAuth: FirebaseAuth
    lateinit var progressBar: LinearProgressIndicator
    lateinit var googleSignInClient: GoogleSignInClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = getSharedPreferences("pref", MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces the dark style and 2 the black style; any
        // other value writes nothing and leaves themeMode at 0.
        val theme = preferences.getInt("theme_selection", 0)
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        contentServer = AppConfig.getString("content_server_new", "https://content.example/")
        // The resolved style id is stored under "theme" with commit, which writes synchronously.
        // For example, theme_selection 0 while the system is in night mode stores CustomBlackTheme
        // and sets themeMode to 1.
        when (theme) {
            1 -> {
                editor.putInt("theme", R.style.CustomDarkTheme)
                editor.commit()
                themeMode = 0
            }

            2 -> {
                editor.putInt("theme", R.style.CustomBlackTheme)
                editor.commit()
                themeMode = 1
            }

            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    editor.putInt("theme", R.style.CustomBlackTheme)
                    editor.commit()
                    themeMode = 1
                }

                Configuration.UI_MODE_NIGHT_NO -> {
                    editor.putInt("theme", R.style.CustomDarkTheme)
                    editor.commit()
                    themeMode = 0
                }

                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    editor.putInt("theme", R.style.CustomDarkTheme)
                    editor.commit()
                    themeMode = 0
                }
            }
        }
        // setTheme has to come before setContentView so the inflated layout resolves the chosen
        // theme's attributes.
        if (themeMode == 1) {
            setTheme(R.style.CustomBlackTheme)
        } else {
            setTheme(R.style.CustomDarkTheme)
        }
        setContentView(R.layout.activity_user_profile_main)

        val mainAppBarLayout = findViewById<AppBarLayout>(R.id.main_app_bar)
        toolbar = findViewById(R.id.all_categories_toolbar)
        progressBar = findViewById(R.id.profile_progress_bar)

        // The toolbar must be installed as the action bar before supportActionBar is read, or ab
        // is null and no up arrow appears; onOptionsItemSelected handles the up press.
        setSupportActionBar(toolbar)
        val ab: ActionBar? = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.profile)
        signOutButton = findViewById(R.id.sign_out_button)
        signInButton = findViewById(R.id.sign_in_button)
        emailSignInButton = findViewById(R.id.email_login_button)
        verifyEmailButton = findViewById(R.id.verify_email_button)
        uploadRecipeImage = findViewById(R.id.upload_recipe_main_category)
        communityImage = findViewById(R.id.community_icon)
        recipeImagesView = findViewById(R.id.recipe_images_view)
        profileBackground = findViewById(R.id.common_profile_background)
        googleIcon = findViewById(R.id.google_icon)
        cloudImage = findViewById(R.id.recipe_cloud_image)
        titleText = findViewById(R.id.title_text)
        termsAndPrivacyText = findViewById(R.id.terms_and_privacy_text)
        cloudText = findViewById(R.id.cloud_text)
        deleteAccountView = findViewById(R.id.delete_account_text)
        profileLayout = findViewById(R.id.profile_body_layout)
        val userRecipeLayout = findViewById<RelativeLayout>(R.id.delete_all_user_recipes_layout)
        verifyEmailLayout = findViewById(R.id.verify_email_layout)
        helper = CacheDatabase(this)
        @Suppress("DEPRECATION")
        val termsString =
            "Read our <a href='https://www." + getString(R.string.myrecipebook_server_name) + "/terms.html'>Terms of Service</a> and <a href='https://www." + getString(
                R.string.myrecipebook_server_name
            ) + "/privacy.html'>Privacy Policy</a>"
        // Legacy HTML mode turns the two anchors into link spans, and LinkMovementMethod is what
        // makes them respond to taps.
        termsAndPrivacyText.text = HtmlCompat.fromHtml(termsString, FROM_HTML_MODE_LEGACY)
        termsAndPrivacyText.movementMethod = LinkMovementMethod.getInstance()
        // Using the application context ties these Glide loads to the application's lifecycle
        // rather than to this activity's.
        Glide.with(applicationContext).load(contentServer + "images/chefback.webp")
            .optionalCenterInside()
            .into(profileBackground)
        Glide.with(applicationContext).load(contentServer + "images/icrecipefood.webp")
            .optionalCenterInside()
            .into(uploadRecipeImage)
        Glide.with(applicationContext).load(contentServer + "images/icrecipename.webp")
            .optionalCenterInside()
            .into(recipeImagesView)
        Glide.with(applicationContext).load(contentServer + "images/chefcommunity.webp")
            .optionalCenterInside()
            .into(communityImage)
        uploadRecipeImage.setOnClickListener {
            val intent =
                Intent(applicationContext, MyRecipesGridActivity::class.java)
            startActivity(intent)
        }
        // The community screen is opened with an empty recipe id and the "community" origin
        // marker.
        communityImage.setOnClickListener {
            val intent =
                Intent(applicationContext, CommentsActivity::class.java)
            intent.putExtra("frompage", "community")
            intent.putExtra("recipeid", "")
            startActivity(intent)
        }
        recipeImagesView.setOnClickListener {

            val intent =
                Intent(applicationContext, MyRecipeImagesActivity::class.java)
            startActivity(intent)

        }
        // requestIdToken is what lets onActivityResult read account.idToken to build the Firebase
        // credential; the client ID comes from AppConfig.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(
                AppConfig.getString(
                    "google_sign_in_request_token",
                    "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"
                )
            )
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        firebaseAuth = FirebaseAuth.getInstance()
        signInButton.setOnClickListener {

            // A null activeNetworkInfo means there is no active network, so internetAvailable
            // stays false and only the toast is shown.
            var internetAvailable = false
            val connMgr =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            val networkInfo = connMgr.activeNetworkInfo
            if (networkInfo != null) {
                @Suppress("DEPRECATION")
                internetAvailable = networkInfo.isConnected
            }

            if (internetAvailable) {
                val signInIntent = googleSignInClient.signInIntent
                // Request code matched in onActivityResult
                @Suppress("DEPRECATION")
                startActivityForResult(signInIntent, 9001)

            } else {
                val myToast = Toast.makeText(
                    applicationContext, getString(R.string.no_internet_text),
                    Toast.LENGTH_SHORT
                )
                // The toast sits 110 pixels above the bottom edge.
                myToast.setGravity(Gravity.BOTTOM, 0, 110)
                myToast.show()
            }

        }
        signOutButton.setOnClickListener { signOut() }
        emailSignInButton.setOnClickListener {
            val intent =
                Intent(applicationContext, AllProfileEmailLoginActivity::class.java)
            startActivity(intent)
        }
        verifyEmailButton.setOnClickListener { refreshAccount() }


        // Account deletion starts in ActivityClickListener, which is built with this activity and
        // code 1.
        deleteAccountView.setOnClickListener(ActivityClickListener(this, 1))


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen; the event is still passed on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible, so returning from the email login screen
        // refreshes the views with the new user.
        val currentUser = firebaseAuth.currentUser
        updateUi(currentUser)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // getResult throws ApiException when Google sign-in fails or is cancelled, and the catch
        // then shows the signed-out state.
        if (requestCode == 9001) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(
                    ApiException::class.java
                )!!
                Log.d(
                    "GoogleActivity",
                    "firebaseAuthWithGoogle:" + account.id
                )
                val idToken = account.idToken!!
                // The progress bar stays visible until updateUi runs, because that is the first
                // thing updateUi hides.
                progressBar.visibility = View.VISIBLE
                val credential =
                    GoogleAuthProvider.getCredential(idToken, null)
                // Exchanges the Google ID token for a Firebase credential; the result goes to
                // AuthListener with code 0, bound to this activity's lifecycle.
                firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, AuthListener(this, 0))
            } catch (e: ApiException) {
                Log.w("GoogleActivity", "Google sign in failed", e)
                updateUi(null)
            }
        }
    }

    /**
     * Firebase sign-out takes effect at once, while the Google client's sign-out completes
     * asynchronously in SignOutListener.
     */
    fun signOut() {
        firebaseAuth.signOut()
        uid = ""

        googleSignInClient.signOut().addOnCompleteListener(this, SignOutListener(this))

    }


    /**
     * Shows either the signed-in or the signed-out layout and mirrors the user's state into
     * "pref". A null user clears the stored identity, so callers can pass null after a failure.
     */
    fun updateUi(currentUser: FirebaseUser?) {
        progressBar.visibility = View.GONE
        if (currentUser != null) {
            // A photo is loaded only when the URL is non-null, non-empty and not the server's
            // placeholder image; otherwise the bundled default_icon is shown.
            @Suppress("DEPRECATION")
            if (currentUser.photoUrl != null && currentUser.photoUrl.toString() != contentServer +
                        "images/default.jpg" && currentUser.photoUrl.toString() != ""
            ) {

                Glide.with(this)
                    .load(currentUser.photoUrl.toString())
                    .centerCrop()
                    .into(googleIcon)
            } else {
                Glide.with(this)
                    .load(R.drawable.default_icon)
                    .centerCrop()
                    .into(googleIcon)
            }
            titleText.text = currentUser.displayName
            // The verification prompt, which holds the button that calls refreshAccount, appears
            // only for unverified accounts.
            if (currentUser.isEmailVerified) {
                verifyEmailLayout.visibility = View.GONE
            } else {
                verifyEmailLayout.visibility = View.VISIBLE
            }

            uid = currentUser.uid
            val editor = preferences.edit()
            editor.putString("email", currentUser.email)
            editor.putString("uid", currentUser.uid)
            // With no photo URL, "photourl" gets the server's default image path, the same URL
            // that the check above treats as having no photo.
            @Suppress("DEPRECATION")
            if (currentUser.photoUrl != null && currentUser.photoUrl.toString() != "") {
                @Suppress("DEPRECATION")
                editor.putString("photourl", currentUser.photoUrl.toString())

            } else {
                editor.putString("photourl", contentServer + "images/default.jpg")
            }
            editor.putString("displayname", currentUser.displayName)
            // commit writes synchronously, so screens opened next read the new values.
            editor.commit()
            cloudImage.setImageResource(R.drawable.ic_action_logged_user_icon)
            cloudText.text = getString(R.string.logged_in_successfully)
            profileLayout.visibility = View.VISIBLE
            signInButton.visibility = View.INVISIBLE
            emailSignInButton.visibility = View.INVISIBLE
            signOutButton.visibility = View.VISIBLE
            deleteAccountView.visibility = View.VISIBLE

        } else {

            // Signing out stores empty strings rather than removing the keys, and resets
            // "favoriteempty" to 0.
            val editor = getSharedPreferences(
                "pref",
                MODE_PRIVATE
            ).edit()
            editor.putString("email", "")
            editor.putString("uid", "")
            editor.putString("photourl", "")
            editor.putString("displayname", "")
            editor.putInt("favoriteempty", 0)
            editor.commit()
            cloudImage.setImageResource(R.drawable.ic_action_recipe_cloud_image)
            cloudText.text = getString(R.string.not_logged_in_successfully)
            profileLayout.visibility = View.GONE
            signInButton.visibility = View.VISIBLE
            emailSignInButton.visibility = View.VISIBLE
            signOutButton.visibility = View.GONE
            verifyEmailLayout.visibility = View.GONE
            deleteAccountView.visibility = View.GONE

        }


    }

    /**
     * Skips the prompt only when the last sign-in was recent. For example, a sign-in 4 minutes ago
     * gives 240000 ms, which is within 600000 ms, so reauthentication starts directly; after 15
     * minutes the explanatory dialog is shown instead.
     */
    fun promptReauthentication() {
        val user = FirebaseAuth.getInstance().currentUser
        val now = System.currentTimeMillis()
        val lastSignIn = user?.metadata?.lastSignInTimestamp
        // A missing timestamp counts as 0, which makes the difference equal to now; the null check
        // below also rejects that case.
        val timeDiffMillis = now - (lastSignIn ?: 0L)
        // Max allowed time difference in milliseconds (10 minutes)
        val maxTimeDiffMillis = 10 * 60 * 1000
        if (user != null && lastSignIn != null && timeDiffMillis <= maxTimeDiffMillis) {
            // Every linked provider is visited, and each of "password" and "google.com" starts its
            // own reauthentication path.
            for (profile in user.providerData) {
                val providerId = profile.providerId
                if (providerId == "password") {
                    val factory = layoutInflater
                    val alertLayout: View =
                        factory.inflate(R.layout.custom_password_verify_dialog_layout, null)
                    val passwordTextView = alertLayout.findViewById<EditText>(R.id.password_text)
                    val confirmButton = alertLayout.findViewById<TextView>(R.id.confirm)
                    val cancelButton = alertLayout.findViewById<TextView>(R.id.cancel)
                    val alert = AlertDialog.Builder(this)
                    alert.setView(alertLayout)
                    val confirmAlertDialog = alert.create()
                    confirmAlertDialog.show()
                    // Code 3 goes to the cancel listener, and the confirm listener gets the user,
                    // the password field and this dialog to check the typed password.
                    cancelButton.setOnClickListener(PasswordCancelListener(3, confirmAlertDialog, this))
                    confirmButton.setOnClickListener(
                        PasswordListener(
                            user,passwordTextView,this,confirmAlertDialog))
                } else if (providerId == "google.com") {
                    // User is signed in with Google Sign-In
                    val account = GoogleSignIn.getLastSignedInAccount(this)
                    // With no last signed-in Google account on the device, nothing happens for
                    // this provider.
                    if (account != null) {
                        // Start the re-authentication process with the Google Sign-In credential
                        val idToken = account.idToken
                        val credential = GoogleAuthProvider.getCredential(idToken, null)
                        user.reauthenticate(credential).addOnCompleteListener(
                            ReauthenticationListener(this)
                        )
                    }
                }
            }
        } else {
            // When the sign-in is too old or unknown, the user is asked to confirm; DialogListener
            // handles the positive choice and DialogCancelListener, with code 1, handles cancel.
            val builder = AlertDialog.Builder(this@UserProfileActivity)
            builder.setMessage(getString(R.string.reauthentication_message))
                .setPositiveButton(getString(R.string.reauthenticate), DialogListener(this))
                .setNegativeButton(getString(R.string.cancel), DialogCancelListener(this, 1))
                .show()
        }
    }


    fun deleteUserData() {
        if (deleteRequested == 1) {
            val email = preferences.getString("email", "")

            val urlString =
                "$contentServer${getString(R.string.cloud_recipe_icon_server)}/commoncodes/deletealluserdata.php?email=${URLEncoder.encode(email.toString(), "UTF-8")}"
            val url = try {
                URL(urlString)
            } catch (e: MalformedURLException) {
                null
            }

            // The request runs on the IO dispatcher, and deleteData awaits the Deferred on the
            // main thread. Both coroutines use lifecycleScope, so destroying the activity cancels
            // them.
            val deferred = lifecycleScope.async(Dispatchers.IO) {
                fetchPage(url)
            }

            lifecycleScope.launch(Dispatchers.Main) {
                deleteData(deferred, this@UserProfileActivity)
            }
        } else {
            refreshUser()
        }
    }

    /**
     * Reloads the Firebase user and hands the result to AuthListener with code 1. There must be a
     * signed-in user, because the !! throws otherwise.
     */
    fun refreshUser() {

        val firebaseUser = firebaseAuth.currentUser
        val task = firebaseUser!!.reload()
        task.addOnCompleteListener(AuthListener(this, 1))

    }

    /**
     * Shows progress, then sends the verification email; VerificationMailListener gets the user
     * and code 2. Like refreshUser, this requires a signed-in user.
     */
    fun refreshAccount() {
        progressBar.visibility = View.VISIBLE
        val firebaseUser = firebaseAuth.currentUser
        val task = firebaseUser!!.sendEmailVerification()
        task.addOnCompleteListener(VerificationMailListener(this, firebaseUser, 2))
    }
}
