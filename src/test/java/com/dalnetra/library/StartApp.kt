package com.dalnetra.library

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import library.LauncherActivity

import java.io.File

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: boots the app from the manifest's launcher with the content-server
 * replacement on 127.0.0.1, follows the screens it opens, prints the texts of the last one and
 * writes target/screenshot.png. With -Dlanguage=<label> it picks that language, saves it and
 * finishes the introduction on the way.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTestBase() {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val language = System.getProperty("language")
        while (true) {
            // The language label is found by its visible text. If it is not found, nothing is
            // tapped.
            if (language != null && activity is LanguageActivity) findByText(activity.window.decorView, language)?.performClick()
            // On every screen but home, Save on the language screen or Alright elsewhere moves the
            // flow on. This happens only when a language was given.
            if (language != null && activity !is HomeActivity) findByText(activity.window.decorView,
                activity.getString(if (activity is LanguageActivity) R.string.save else R.string.alright))?.performClick()
            // The loop ends on the first screen that starts nothing, and that screen is reported.
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // Four seconds of wall time let asynchronous loads settle before the texts are read and
        // the screen is drawn.
        val end = System.currentTimeMillis() + 4000
        waitFor { System.currentTimeMillis() > end }
        println("Screen: " + activity.javaClass.name)
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // The size comes from the laid-out decor view. 360x640dp at xhdpi (2x) gives 720x1280 px,
        // and native graphics mode draws real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    private fun printTexts(view: View) {
        // Hidden views are skipped along with all their children.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
