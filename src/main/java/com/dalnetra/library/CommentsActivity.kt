/*
 * Shows a comment list that is either community-wide or for one recipe, and its send button is
 * wired to a click listener. onCreate reads saved preferences, picks and stores the theme before
 * inflating the layout, builds the request URL from the intent extras, and attaches an adapter to
 * the shared comments list. It then calls loadFromServer, which fetches JSON off the main thread,
 * refills that list on the main thread and refreshes the adapter. The empty-state title and
 * subtitle are shown only when no comments were parsed.
 */
package com.dalnetra.library

import community.Comment
import community.CommentsAdapter

import config.AppConfig

import listeners.SendCommentClickListener

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class CommentsActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    lateinit var commentInput: EditText
    lateinit var sendButton: Button

    lateinit var commentsList: RecyclerView
    lateinit var gridLayoutManager: GridLayoutManager

    lateinit var adapter: CommentsAdapter

    lateinit var fromPage: String
    lateinit var recipeId: String
    lateinit var lang: String
    lateinit var email: String
    lateinit var photoUrl: String
    lateinit var displayName: String

    /**
     * The adapter is given this same list instance, so loadFromServer clearing and refilling it
     * changes what the adapter shows.
     */
    val comments: ArrayList<Comment> = ArrayList()

    /**
     * 0 means the light theme and 1 the dark theme, as set in onCreate.
     */
    var themeMode: Int = 0
    /**
     * Base URL read from AppConfig, with a fallback default; the load path and PHP script are
     * appended to it.
     */
    lateinit var contentServer: String

    /**
     * A malformed URL leaves url null, so the background task yields no text and the call ends in
     * the failure toast.
     */
    fun loadFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (_: MalformedURLException) {
        }

        // Runs on the IO dispatcher; an IOException is swallowed, so the task gives no body
        // instead of throwing.
        val request = lifecycleScope.async(Dispatchers.IO) {
            try {
                return@async url?.let { String(it.readBytes(), Charsets.UTF_8) }
            } catch (_: IOException) {
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {

            // A null or failed result becomes a string with no "data" key, so it takes the failure
            // branch below.
            val result = request.await().toString()

            // This is only a substring check; a body that contains "data" but is not valid JSON
            // still reaches the parser, whose exception is caught.
            if (!result.contains("\"data\"")) {
                progressBar.visibility = View.GONE

                Toast.makeText(
                    this@CommentsActivity,
                    getString(R.string.toast_network_comment_fetch_failed),
                    Toast.LENGTH_SHORT
                ).show()

                return@launch
            }

            progressBar.visibility = View.GONE

            try {
                // The list is cleared before parsing, so a reload replaces the old entries instead
                // of appending to them.
                comments.clear()
                val jsonRootObject = JSONObject(result)
                val jsonArray = jsonRootObject["data"] as JSONArray

                // The last entry of the array is not read.
                for (i in 0 until jsonArray.length() - 1) {
                    // Any entry that is not an object, or any field that is missing or not a
                    // string, throws; the catch below ends the loop and keeps the entries already
                    // added.
                    val jsonObject = jsonArray.get(i) as JSONObject

                    val id = jsonObject["id"] as String
                    val rid = jsonObject["recipeid"] as String
                    val msg = jsonObject["msg"] as String
                    val cSource = jsonObject["source"] as String
                    val qSource = jsonObject["qsource"] as String
                    val cEmail = jsonObject["email"] as String
                    val approveStatus = jsonObject["approvestatus"] as String

                    comments.add(Comment().also { temp ->
                        temp.id = id
                        temp.recipeId = rid
                        temp.msg = msg
                        temp.source = cSource
                        temp.qSource = qSource
                        temp.email = cEmail
                        temp.approveStatus = approveStatus
                    })
                }
            } catch (_: Exception) {
            }

            // The title and subtitle act as an empty-state message, shown only when parsing
            // produced no comments.
            if (comments.size > 0) {
                titleView.visibility = View.GONE
                subtitleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                subtitleView.visibility = View.VISIBLE
            }

            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPref = getSharedPreferences("pref", MODE_PRIVATE)
        val themeSelection = sharedPref.getInt("theme_selection", 0)

        // SharedPreferences return the "" default for missing keys, so these values are empty
        // strings rather than null.
        lang = sharedPref.getString("lang", "").toString()
        email = sharedPref.getString("email", "").toString()
        photoUrl = sharedPref.getString("photourl", "").toString()
        displayName = sharedPref.getString("displayname", "").toString()

        val pref = getSharedPreferences("pref", MODE_PRIVATE)
        val editor = pref.edit()

        contentServer = AppConfig.getString("content_server_new", "https://content-server.example/")

        // Selection 0 follows the system night mode, 1 forces light and 2 forces dark. For
        // example, selection 0 on a device in night mode stores AppThemeDark under "theme" and
        // sets themeMode to 1. Any other value keeps the current themeMode.
        themeMode = when (themeSelection) {
            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    editor.putInt("theme", R.style.AppTheme)
                    // commit writes synchronously, so the stored theme is saved before this method
                    // continues.
                    editor.commit()
                    0
                }

                Configuration.UI_MODE_NIGHT_YES -> {
                    editor.putInt("theme", R.style.AppThemeDark)
                    editor.commit()
                    1
                }

                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    editor.putInt("theme", R.style.AppTheme)
                    editor.commit()
                    0
                }

                else -> themeMode
            }

            1 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                0
            }

            2 -> {
                editor.putInt("theme", R.style.AppThemeDark)
                editor.commit()
                1
            }

            else -> themeMode
        }

        // setTheme must come before setContentView, or the inflated views would not use the chosen
        // theme.
        if (themeMode == 1) {
            setTheme(R.style.AppThemeDark)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_comments)

        val appBarLayout: AppBarLayout = findViewById(R.id.appbar_layout)
        toolbar = findViewById(R.id.toolbar)

        progressBar = findViewById(R.id.progress_bar)

        setSupportActionBar(toolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

        titleView = findViewById(R.id.title_attribution)
        subtitleView = findViewById(R.id.title_attribution2)

        commentsList = findViewById(R.id.comments_list)

        commentInput = findViewById(R.id.comment_input)
        sendButton = findViewById(R.id.send_button)

        // A missing extra becomes the text "null". It then matches neither branch below, url stays
        // empty, and loadFromServer shows the failure toast.
        fromPage = intent.getStringExtra("frompage").toString()
        recipeId = intent.getStringExtra("recipeid").toString()

        var url = ""

        if (fromPage == "community") {
            toolbar.title = getString(R.string.title_comments)
            titleView.text = getString(R.string.title_comments)
            subtitleView.text = getString(R.string.subtitle_comment_hint)
            // Community mode clears recipeId, and its URL carries no recipeid parameter.
            recipeId = ""

            // Only the email is URL-encoded; lang and recipeId are inserted as they are.
            url = contentServer + getString(R.string.comment_server_loadcomments) +
                    "/commoncodes/community.php?lang=" + lang + "&email=" + URLEncoder.encode(email, "UTF-8")
        } else if (fromPage == "reviews") {
            toolbar.title = getString(R.string.title_reviews)
            titleView.text = getString(R.string.title_reviews_recipe)
            subtitleView.text = getString(R.string.subtitle_reviews_hint)

            url =
                contentServer + getString(R.string.comment_server_loadcomments) +
                        "/commoncodes/community.php?recipeid=" + recipeId +
                        "&lang=" + lang + "&email=" + URLEncoder.encode(email, "UTF-8")
        }

        // A single-column grid acts as a vertical list.
        gridLayoutManager = GridLayoutManager(this, 1)
        // With reverseLayout, the first comment in the list is drawn at the bottom and later ones
        // stack above it.
        gridLayoutManager.reverseLayout = true

        commentsList.layoutManager = gridLayoutManager

        adapter = CommentsAdapter(this, this, comments)
        commentsList.adapter = adapter

        // The adapter is attached before loading, so the notifyDataSetChanged call in
        // loadFromServer reaches a bound view.
        loadFromServer(url)

        sendButton.setOnClickListener(SendCommentClickListener(this, 1))

        // Analytics failures are caught and ignored, so they cannot stop the screen from opening.
        try {
            val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CommentsActivity")
            mFirebaseAnalytics.logEvent(
                getString(R.string.app_name) + "_Comments_Activity",
                bundle
            )
        } catch (e: Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen; the item is still passed on to the superclass
        // afterwards.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Equal to the light value that themeMode starts with.
         */
        const val DEFAULT_THEME_MODE = 0
    }
}
