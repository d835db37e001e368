package com.dalnetra.library

import android.app.Activity

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home screen, in English, as the app opens it after the introduction. */
fun AppTestBase.openHome(): HomeActivity {
    prefs.edit().putString("lang", "en").commit()
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/** The screen that from started last, built from the intent it was started with. */
fun <T : Activity> opened(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}
