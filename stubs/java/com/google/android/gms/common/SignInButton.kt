/* Part of the Google Sign-In stand-in (see GoogleSignIn.kt): its sign-in button, a plain labelled button. */
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class SignInButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    init {
        text = "Sign in with Google"
    }
}
