package com.dalnetra.library

import android.app.Activity

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home screen, in English, as the app opens it after the introduction. */
fun AppTestBase.openHome(): HomeActivity {
    // commit() writes synchronously, so the language is stored before the activity reads it.
    prefs.edit().putString("lang", "en").commit()
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/** The screen that from started last, built from the intent it was started with. */
fun <T : Activity> opened(from: Activity, type: Class<T>): T {
    // This takes the next started intent and checks it targets the expected screen before building
    // that screen.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Scrolls a list up and down to its ends in turn, as a user does, until the condition holds. */
fun AppTestBase.scrollUntil(list: () -> RecyclerView?, condition: (RecyclerView) -> Boolean) {
    var up = false
    waitFor {
        // A missing list, or one without an adapter yet, counts as not done.
        list()?.takeIf { it.adapter != null }?.let {
            up = !up
            // 100000 px is past any list's end, so each try lands on the top or the bottom in
            // turn.
            it.scrollBy(0, if (up) -100_000 else 100_000)
            condition(it)
        } == true
    }
}
