package com.dalnetra.library

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth

/** Sign-in with e-mail and password; back on the profile screen, the signed-in account shows. */
class AllProfileEmailLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The profile screen stored its theme before it opened this one.
        setTheme(getSharedPreferences("pref", MODE_PRIVATE).getInt("theme", R.style.CustomDarkTheme))
        // The theme has to be set before this inflation; set afterwards, it would not reach these
        // views.
        setContentView(R.layout.activity_email_login)
        val email = findViewById<EditText>(R.id.login_email)
        val password = findViewById<EditText>(R.id.login_password)
        findViewById<Button>(R.id.login_button).setOnClickListener {
            // Firebase takes no empty e-mail or password.
            if (email.text.isEmpty() || password.text.isEmpty()) {
                Toast.makeText(this, getString(R.string.enter_email_password), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The callback is tied to this activity and is dropped if the activity stops first. On
            // success the screen closes; on failure Firebase's message shows.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email.text.toString(), password.text.toString())
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) finish()
                    else Toast.makeText(this, task.exception?.message, Toast.LENGTH_SHORT).show()
                }
        }
    }
}
