/*
 * Gives each Robolectric test class a new content server per test, plus helpers to drive the UI.
 * Before each test the server starts, its URL goes into two system properties, and a fixed
 * ANDROID_ID of "device-1" is set. After each test the server stops and both properties are
 * cleared, so the next test does not see the old URL. findByText searches a view tree, and waitFor
 * runs the main looper so that work posted back to the UI thread can finish.
 */
package com.dalnetra.library

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import contentserver.ContentServer

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app under Robolectric against the content-server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: ContentServer
    val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the current test's application for the "pref" file instead of
     * keeping one from an earlier test.
     */
    val prefs: SharedPreferences get() = context.getSharedPreferences("pref", Context.MODE_PRIVATE)

    @Before
    fun startServer() {
        server = ContentServer.start()
        System.setProperty("content_server_new", server.url())
        System.setProperty("storage_base_url", server.url().removeSuffix("/"))
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("content_server_new")
        System.clearProperty("storage_base_url")
    }

    /** The first view under root whose text is the given one. */
    fun findByText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        // Depth-first in child index order, so the first match in that order is returned.
        // Non-TextView leaves give null.
        if (root is ViewGroup) for (i in 0 until root.childCount) findByText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs all queued main-looper tasks before each check. The 20 ms sleep gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
