/*
 * Checks the old home page, its search bar and the search results inside MainActivity, including
 * behaviour with the server stopped or unreachable. shown() polls until a tagged fragment's list
 * holds the expected count and has a child laid out. The search bar is reached through
 * MainActivity.search: the logo opens it, the field takes the term and the search editor action
 * submits it.
 */
package com.dalnetra.library

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.melvonex.easyrecipes.DatabaseHandler
import com.melvonex.easyrecipes.MainActivity
import com.melvonex.easyrecipes.RecyclerViewHoldersHome
import com.melvonex.easyrecipes.RecyclerViewHoldersSlider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The older screens in their host: the old home page, search and its results. */
class OldScreensTest : AppTestBase() {
    private fun host(): MainActivity {
        // English is stored before setup() creates the activity, as the assertions compare English
        // titles and rows.
        prefs.edit().putString("lang", "en").commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun list(host: MainActivity, tag: String): RecyclerView? =
        host.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(R.id.list)

    private fun shown(host: MainActivity, tag: String, count: Int) {
        waitFor { list(host, tag)?.let { it.adapter?.itemCount == count && it.childCount > 0 } == true }
    }

    private fun search(term: String) {
        // The logo opens the search bar; the term is submitted through the editor action that the
        // keyboard's search key sends.
        MainActivity.search.logo.performClick()
        MainActivity.search.field.setText(term)
        MainActivity.search.field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun offlineDialog(): AlertDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun searchButtonAndFirstStoryOpenTheOldHomePageFilledFromTheServer() {
        val home = openHome()
        home.story1.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.searchbtn.performClick()
        val host = Robolectric.buildActivity(MainActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The slider header plus six category rows.
        shown(host, "home", 1 + 6)
        val list = list(host, "home")!!
        val header = list.findViewHolderForAdapterPosition(0) as RecyclerViewHoldersSlider
        assertEquals(5, header.viewPager.adapter!!.count)
        assertEquals(listOf("Vegetarian", "Breakfast", "Quick", "Soup"),
            listOf(header.topbutton1, header.topbutton2, header.topbutton3, header.topbutton4).map { it.text.toString() })
        assertEquals(6, header.personal_view.adapter!!.itemCount)
        val adapter = list.adapter!!
        val row = adapter.createViewHolder(list, adapter.getItemViewType(1)) as RecyclerViewHoldersHome
        adapter.bindViewHolder(row, 1)
        // startsWith, since the row's name text holds more after the category.
        assertTrue(row.gname.text.startsWith("BREAKFAST"))
    }

    @Test
    fun typingShowsPredictionsAndASearchOpensThePagedResultsAndGoesIntoTheHistory() {
        val host = host()
        shown(host, "home", 7)
        MainActivity.search.logo.performClick()
        MainActivity.search.field.setText("chi")
        // The field is only typed into, not submitted; the wait ends once a prediction reads
        // Chicken Noodle Soup.
        waitFor { findByText(MainActivity.search.results, "Chicken Noodle Soup") != null }
        search("sugar")
        // four on the first page, the fifth from the second page
        shown(host, "search", 5)
        assertEquals(View.GONE, MainActivity.search.visibility)
        assertEquals("sugar", host.supportActionBar!!.title)
        host.onBackPressedDispatcher.onBackPressed()
        waitFor { MainActivity.search.visibility == View.VISIBLE }
        MainActivity.search.logo.performClick()
        findByText(MainActivity.search.results, "sugar")!!.performClick()
        // Choosing the stored term searches again; the wait for two back stack entries shows that
        // search was committed as a new transaction.
        waitFor { host.supportFragmentManager.backStackEntryCount == 2 }
        shown(host, "search", 5)
    }

    @Test
    fun aVoiceResultOpensItsSearch() {
        val host = host()
        shown(host, "home", 7)
        MainActivity.search.mic.performClick()
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        // The recognized text soup comes back as the result, runs that search and shows 3 results.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("soup")))
        shown(host, "search", 3)
    }

    @Test
    fun offlineTheHomePageShowsTheCachedResponse() {
        shown(host(), "home", 7)
        // With the server stopped, the second host can only show what the first one cached.
        server.stop()
        shown(host(), "home", 7)
    }

    @Test
    fun offlineWithoutCacheTheHomePageDialogExitsGoesBackOrRetries() {
        val url = server.url()
        // Points the content server at another address before anything is cached, so each host
        // built next shows the offline dialog.
        System.setProperty("content_server_new", "http://127.0.0.1:9/")
        val exit = host()
        offlineDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { exit.isFinishing }
        val cancel = host()
        offlineDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFor { cancel.isFinishing }
        val retry = host()
        val dialog = offlineDialog()
        // Restored before Retry is pressed, so the retried request reaches the test server.
        System.setProperty("content_server_new", url)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shown(retry, "home", 7)
    }

    @Test
    fun offlineASearchShowsItsCachedResultsElseTheDialogAndEachTermIsStoredOnce() {
        val host = host()
        shown(host, "home", 7)
        search("sugar")
        shown(host, "search", 5)
        server.stop()
        host.onBackPressedDispatcher.onBackPressed()
        search("sugar")
        // Offline the repeated search shows only the first page's four results, without the fifth
        // that came from the second page.
        shown(host, "search", 4)
        host.onBackPressedDispatcher.onBackPressed()
        search("egg")
        assertNotNull(findByText(offlineDialog().window!!.decorView, host.getString(R.string.connection_error)))
        // egg is stored even though its search failed, and sugar, searched twice, appears only
        // once.
        assertEquals(listOf("egg", "sugar"), DatabaseHandler(context).use { db -> db.getallsearches().map { it.searches } })
    }
}
